#!/usr/bin/env python3
"""Writes public.xml and ids.xml so that aapt gives every resource that res/ defines the number R.java gives it.

Usage: public_ids.py R.java RES_DIR OUT_VALUES_DIR
A resource that res/ defines and R.java does not name fails the build.
"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res_dir, out_dir = sys.argv[1:4]

numbers = {}
rtype = None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"public static final class (\w+)", line)
    if m:
        rtype = m.group(1)
    m = re.search(r"public static final int (\w+)=(0x[0-9a-fA-F]+);", line)
    if m and rtype != "styleable":
        numbers[(rtype, m.group(1))] = m.group(2)

defined, ids, xml_names = set(), set(), {}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "array": "array",
              "string-array": "array", "integer-array": "array", "attr": "attr", "bool": "bool", "integer": "integer"}
for folder in sorted(os.listdir(res_dir)):
    path = os.path.join(res_dir, folder)
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(path)):
        text = open(os.path.join(path, name), "rb").read()
        if name.endswith(".xml"):
            ids.update(re.findall(rb"@\+id/(\w+)", text))
        if kind == "values":
            for el in ET.fromstring(text).iter():
                tag = el.get("type") if el.tag == "item" else el.tag
                if tag == "id":
                    ids.add(el.get("name").encode())
                elif tag in VALUE_TAGS and el.get("name") and not el.get("name").startswith("android:"):
                    key = (VALUE_TAGS[tag], el.get("name").replace(".", "_"))
                    defined.add(key)
                    xml_names[key] = el.get("name")
        else:
            defined.add((kind, name.split(".")[0]))
defined.update(("id", i.decode()) for i in ids)

missing = sorted(d for d in defined if d not in numbers)
if missing:
    sys.exit("resources that R.java does not name: " + ", ".join("%s/%s" % d for d in missing))

os.makedirs(out_dir, exist_ok=True)
with open(os.path.join(out_dir, "ids.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(ids):
        f.write('    <item type="id" name="%s"/>\n' % i.decode())
    f.write("</resources>\n")
with open(os.path.join(out_dir, "public.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for rtype, name in sorted(defined, key=lambda d: numbers[d]):
        xml_name = xml_names.get((rtype, name), name)
        f.write('    <public type="%s" name="%s" id="%s"/>\n' % (rtype, xml_name, numbers[(rtype, name)]))
    f.write("</resources>\n")
