#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and src/main/res/values/ids.xml from what src/main/res holds.

public.xml pins every resource present in res/ to its id in the tracked R class
(com.jalravel.umsapp.aphone.appid113.R), so that aapt assigns exactly those ids; ids.xml declares each
id that a layout (or another XML file) defines with "@+id/..." so that aapt knows it before it compiles
the layouts (aapt1 rejects a public id that only a layout defines).
A resource that res/ holds but the R class lacks is an error (nothing would keep its id), as is one
pinned twice. Re-run after adding or removing resources:

    python3 build-tools/pin_resources.py [RES_DIR [R_JAVA]]
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'src/main/res')
R_JAVA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(
    ROOT, 'src/main/java/com/jalravel/umsapp/aphone/appid113/R.java')
GENERATED = ('public.xml', 'ids.xml')
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'


def parse_r(path):
    """(type, name) -> int for every plain int field of the R class (styleable indexes skipped)."""
    src = open(path, encoding='utf-8').read()
    src = re.sub(r'/\*.*?\*/', '', src, flags=re.S)
    src = re.sub(r'//[^\n]*', '', src)
    out = {}
    for m in re.finditer(r'static\s+final\s+class\s+(\w+)\s*\{(.*?)\n\s*\}', src, flags=re.S):
        rtype = m.group(1)
        if rtype == 'styleable':
            continue
        body = re.sub(r'\{[^}]*\}', '', m.group(2))
        for f in re.finditer(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', body):
            out[(rtype, f.group(1))] = int(f.group(2), 0)
    return out


VALUE_TAGS = {
    'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'bool': 'bool',
    'integer': 'integer', 'array': 'array', 'string-array': 'array', 'integer-array': 'array',
    'plurals': 'plurals', 'fraction': 'fraction', 'drawable': 'drawable',
}


def present_resources(res):
    """(type, name) of every resource res/ defines, and the ids defined with @+id/ (file -> ids)."""
    found = {}
    plus_ids = {}
    for d in sorted(os.listdir(res)):
        dpath = os.path.join(res, d)
        if not os.path.isdir(dpath):
            continue
        dtype = d.split('-')[0]
        for f in sorted(os.listdir(dpath)):
            fpath = os.path.join(dpath, f)
            if dtype == 'values':
                if f in GENERATED or not f.endswith('.xml'):
                    continue
                for el in ET.parse(fpath).getroot():
                    tag = el.tag
                    name = el.get('name')
                    if tag == 'item' and el.get('type'):
                        found.setdefault((el.get('type'), name), fpath)
                    elif tag in VALUE_TAGS:
                        found.setdefault((VALUE_TAGS[tag], name), fpath)
                    elif tag == 'attr':
                        found.setdefault(('attr', name), fpath)
                    elif tag == 'declare-styleable':
                        for a in el.findall('attr'):
                            if not a.get('name').startswith('android:'):
                                found.setdefault(('attr', a.get('name')), fpath)
                continue
            name = f.split('.')[0]
            if (dtype, name) in found and found[(dtype, name)] != fpath:
                raise SystemExit('%s: %s/%s also defined by %s' % (fpath, dtype, name, found[(dtype, name)]))
            found[(dtype, name)] = fpath
            if f.endswith('.xml'):
                text = open(fpath, encoding='utf-8').read()
                ids = re.findall(r'"@\+id/(\w+)"', text)
                if ids:
                    plus_ids[fpath] = ids
    return found, plus_ids


def main():
    r = parse_r(R_JAVA)
    found, plus_ids = present_resources(RES)
    declared = set(n for (t, n) in found if t == 'id')  # <item type="id"> of hand-written values files
    for fpath, ids in plus_ids.items():
        for i in ids:
            found.setdefault(('id', i), fpath)
    # a style or attr written with dots (Theme.Base) is the R field with underscores (Theme_Base)
    key = dict(((t, n), (t, n.replace('.', '_'))) for (t, n) in found)
    bad = [(t, n, p) for (t, n), p in found.items() if key[(t, n)] not in r]
    for t, n, p in sorted(bad):
        print('pin_resources: %s/%s (%s) is not in %s' % (t, n, os.path.relpath(p, ROOT), os.path.relpath(R_JAVA, ROOT)))
    if bad:
        sys.exit(1)
    ids = sorted(n for (t, n) in found if t == 'id' and n not in declared)
    pinned = sorted(found, key=lambda k: r[key[k]])
    values = os.path.join(RES, 'values')
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n')
        out.write('<!-- Generated by build-tools/pin_resources.py: every resource in res/ keeps its id from the'
                  ' tracked R class. Do not edit; re-run the script. -->\n<resources>\n')
        for t, n in pinned:
            out.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (t, n, r[key[(t, n)]]))
        out.write('</resources>\n')
    with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n')
        out.write('<!-- Generated by build-tools/pin_resources.py: the ids that res/ defines with @+id/,'
                  ' declared before aapt compiles the layouts. Do not edit; re-run the script. -->\n<resources>\n')
        for n in ids:
            out.write('    <item type="id" name="%s" />\n' % n)
        out.write('</resources>\n')
    counts = {}
    for t, _ in pinned:
        counts[t] = counts.get(t, 0) + 1
    print('pin_resources: pinned %d resources (%s), declared %d ids' % (
        len(pinned), ', '.join('%s %d' % kv for kv in sorted(counts.items())), len(ids)))


if __name__ == '__main__':
    main()
