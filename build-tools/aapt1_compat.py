#!/usr/bin/env python3
"""Rewrites library res/ folders (made for aapt2) in place so that Debian's aapt (API 29) accepts them.
Usage: aapt1_compat.py FRAMEWORK_ATTRS_FILE RESDIR..."""
import os, re, shutil, sys

fw_attrs = set(open(sys.argv[1]).read().split())
resdirs = sys.argv[2:]
ANY = 'reference|color|float|dimension|integer|boolean|string'


def known(name):
    return name in fw_attrs


for res in resdirs:
    # 1. folders qualified for an API above 29
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)(-|$)', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
    files = [os.path.join(r, f) for r, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    # 2. macros
    macros = {}
    for f in files:
        t = open(f, encoding='utf-8').read()
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', t):
            macros[m.group(1)] = m.group(2)
    ids, declared = set(), set()
    for f in files:
        t = open(f, encoding='utf-8').read()
        o = t
        if macros:
            t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
            t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
        values = os.path.basename(os.path.dirname(f)).startswith('values')
        if values:
            # 3. <id name="x"/>
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            # 4. percent dimens
            t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', t)
            # 5./6. framework attrs inside declare-styleable
            def attr(m):
                name = m.group(1)
                if known(name):
                    return '<attr name="android:%s"/>' % name
                return '<attr name="android_%s" format="%s"/>' % (name, ANY)
            t = re.sub(r'<attr\s+[^>]*?name="android:([A-Za-z0-9_]+)"[^>]*?/>', attr, t)
            t = re.sub(r'<attr\s+[^>]*?name="android:([A-Za-z0-9_]+)"[^>]*?>\s*</attr>', attr, t)
            t = re.sub(r'\s*<item name="android:([A-Za-z0-9_]+)"[^>]*>[^<]*</item>',
                       lambda m: m.group(0) if known(m.group(1)) else '', t)
            for m in re.finditer(r'type="id" name="([^"]+)"|name="([^"]+)" type="id"', t):
                declared.add(m.group(1) or m.group(2))
        else:
            t = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"',
                       lambda m: m.group(0) if known(m.group(1)) else '', t)
        for m in re.finditer(r'@\+id/([A-Za-z0-9_]+)', t):
            declared.add(m.group(1))
        for m in re.finditer(r'@id/([A-Za-z0-9_]+)', t):
            ids.add(m.group(1))
        if t != o:
            open(f, 'w', encoding='utf-8').write(t)
    # 7. forward @id references
    missing = sorted(ids - declared)
    if missing:
        os.makedirs(os.path.join(res, 'values'), exist_ok=True)
        with open(os.path.join(res, 'values', 'aapt1_ids.xml'), 'w') as out:
            out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
            for i in missing:
                out.write('  <item type="id" name="%s"/>\n' % i)
            out.write('</resources>\n')
