#!/usr/bin/env python3
"""Rewrites the resources of an unpacked AAR in place so that Debian's aapt (Android 10's) reads
them: the newer forms that aapt2 writes are turned into their older equivalents.
- <id name="x"/> becomes <item type="id" name="x"/>;
- <macro name="x">v</macro> is dropped and each @macro/x is replaced by v;
- an attribute named twice in one declare-styleable is named once, and a framework attribute
  (android:x) named there takes no format, and one newer than the framework that aapt links
  against (argument 2, a list of its attributes) becomes a local attribute android_x, so that
  the library's R keeps the field it reads;
- a dimension given as a fraction (30%) is declared as a fraction item;
- an id that a layout names before it declares it is declared where it is first named (@+id);
- folders for API levels above 29, whose framework resources aapt doesn't know, are removed."""
import os, re, shutil, sys

root = sys.argv[1]
framework_attrs = set(open(sys.argv[2]).read().split())
for folder in os.listdir(root):
    level = re.search(r'-v(\d+)$', folder)
    if level and int(level.group(1)) > 29:
        shutil.rmtree(os.path.join(root, folder))
files = [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith('.xml')]
macros = {}
for path in files:
    text = open(path, encoding='utf-8').read()
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[name] = value.strip()

def expand(value):
    while '@macro/' in value:
        value = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], value)
    return value

def newer(match):
    if match.group(1) in framework_attrs:
        return match.group(0)
    return '<attr name="android_%s" format="float|integer|boolean|reference|string|color|dimension"/>' % match.group(1)

def dedupe(match):
    seen = set()
    def once(attr):
        if attr.group(1) in seen:
            return ''
        seen.add(attr.group(1))
        return attr.group(0)
    return re.sub(r'\s*<attr name="([^"]+)"\s*/>', once, match.group(0))

for path in files:
    text = open(path, encoding='utf-8').read()
    new = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', new)
    new = expand(new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = re.sub(r'<attr name="android:(\w+)"\s*/>', newer, new)
    new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
    new = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, new, flags=re.S)
    if os.path.basename(os.path.dirname(path)).startswith('layout'):
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        open(path, 'w', encoding='utf-8').write(new)
