#!/usr/bin/env python3
"""Pins the ids of the resources that src/main/res defines to the values of the R classes.

Writes src/main/res/values/public.xml (one <public> a resource) and values/ids.xml (every R.id,
declared so that it can be pinned). Run it after adding or removing a resource.
"""
import os, re, sys
import xml.etree.ElementTree as ET

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
# the app's R first; a name that only a library's R holds takes that R's value
rjavas = ['com/bravero/ymctoc/R.java', 'com/bravero/ymsdk/R.java', 'com/minofen/finance/R.java', 'com/belneza/R.java']

r = {}
for rjava in rjavas:
    cur = None
    for line in open(os.path.join(root, 'src/main/java', rjava), encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            cur = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(\S+);', line)
        if m and cur != 'styleable':
            names, value = r.setdefault(cur, {}), int(m.group(2), 0)
            if m.group(1) not in names and value not in names.values():
                names[m.group(1)] = value

ids = r['id']
# an id that another values file gives a value (a literal of an older numbering read as a colour)
# is declared there: aapt keeps the first declaration, which would be the empty one of ids.xml
valued = set()
for name in os.listdir(os.path.join(res, 'values')):
    if name not in ('ids.xml', 'public.xml'):
        for el in ET.parse(os.path.join(res, 'values', name)).getroot():
            if el.tag == 'item' and el.get('type') == 'id' and (el.text or '').strip():
                valued.add(el.get('name'))
with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids):
        if name not in valued:
            f.write('    <item type="id" name="%s" />\n' % name)
    f.write('</resources>\n')

defined = {('id', n) for n in ids}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool',
              'integer': 'integer', 'plurals': 'plurals', 'drawable': 'drawable'}
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
            continue
        if name == 'public.xml':
            continue
        for el in ET.parse(path).getroot():
            if el.tag == 'declare-styleable':
                defined.update(('attr', a.get('name')) for a in el if not a.get('name').startswith('android:'))
            elif el.tag == 'item':
                defined.add((el.get('type'), el.get('name')))
            elif el.tag in VALUE_TAGS:
                defined.add((VALUE_TAGS[el.tag], el.get('name')))

out, unknown = [], []
for kind, name in sorted(defined):
    value = r.get(kind, {}).get(name.replace('.', '_'))
    if value is None:
        unknown.append('%s/%s' % (kind, name))
    else:
        out.append('    <public type="%s" name="%s" id="0x%08x" />\n' % (kind, name, value))
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s</resources>\n' % ''.join(out))
if unknown:
    print('not in R (left to aapt):', ' '.join(unknown), file=sys.stderr)
