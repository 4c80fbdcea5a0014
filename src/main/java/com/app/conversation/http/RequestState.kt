package com.app.conversation.http

class RequestState<out T>(val status: Status, val data: T?) {
    companion object {

        fun <T> success(data: T?): RequestState<T> {
            return RequestState(Status.Success, data)
        }

        /**
         * error and loading return RequestState<T> with nullable data, so they fit a
         * LiveData<RequestState<T>>. loading always carries null data.
         */
        fun <T> error(data: T? = null): RequestState<T> {
            return RequestState(Status.Error, data)
        }

        fun <T> loading(): RequestState<T> {
            return RequestState(Status.Loading, null)
        }
    }

    enum class Status {
        Success,
        Loading,
        Error
    }
}
