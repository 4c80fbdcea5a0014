/*
 * Holds one report option: a type code, display text and a mutable selection flag.
 */
package com.app.conversation.index

data class ReportBO(val type: Int, val text: String, var selected: Boolean = false)
