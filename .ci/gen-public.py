#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource defined under src/main/res
to the id it has in the checked-in R classes (com.mivano.logosquiz.R, com.mivano.quizengine.R).
Run from the project's root after adding or removing a resource."""
import os, re, xml.etree.ElementTree as ET

JAVA = "src/main/java/com/mivano/"
RES = "src/main/res"
ids = {}
for f in (JAVA + "logosquiz/R.java", JAVA + "quizengine/R.java"):
    kind = None
    for line in open(f):
        m = re.search(r"class (\w+) \{", line)
        if m and m.group(1) != "R":
            kind = m.group(1)
        m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2), 0)

defined = set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        if kind != "values":
            defined.add((kind, name.split(".")[0]))
            continue
        if name == "public.xml":
            continue
        for el in ET.parse(path).getroot().iter():
            tag, n = el.tag, el.get("name")
            if n is None or tag in ("declare-styleable", "public"):
                continue
            if tag == "item":
                tag = el.get("type")
                if tag is None:
                    continue
            elif tag == "string-array" or tag == "integer-array":
                tag = "array"
            elif tag == "attr" and el.get("format") is None and not list(el):
                continue
            defined.add((tag, n.replace(".", "_") if tag == "style" else n))
            if tag == "style":
                defined.add(("style-xml", n))

out = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for kind, name in sorted(defined):
    if kind == "style-xml":
        continue
    rid = ids.get((kind, name))
    if rid is None:
        continue
    xname = name
    if kind == "style":
        xname = next(n for k, n in defined if k == "style-xml" and n.replace(".", "_") == name)
    out.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, xname, rid))
out.append("</resources>")
open(os.path.join(RES, "values", "public.xml"), "w").write("\n".join(out) + "\n")
print("pinned", len(out) - 3, "resources")
