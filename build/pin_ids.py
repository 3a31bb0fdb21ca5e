#!/usr/bin/env python3
"""Writes values/public.xml and values/ids.xml into a copy of the app's res folder, pinning every
resource that exists there to the id the committed R.java gives it (aapt v1 honours public.xml)."""
import glob, os, re, sys
from xml.etree import ElementTree

r_java, res = sys.argv[1], sys.argv[2]
ids = {}  # (type, R name) -> id
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2))

present = set()  # (type, resource name)
used_ids = set()
for d in os.listdir(res):
    kind = d.split("-")[0]
    for f in glob.glob(os.path.join(res, d, "*")):
        if kind != "values":
            present.add((kind, os.path.basename(f).split(".")[0]))
        if f.endswith(".xml"):
            used_ids.update(re.findall(r"@\+?id/(\w+)", open(f, encoding="utf-8").read()))
        if kind != "values" or not f.endswith(".xml"):
            continue
        for e in ElementTree.parse(f).getroot().iter():
            tag, name = e.tag, e.get("name")
            if not name or tag in ("enum", "flag"):
                continue
            if tag in ("string-array", "integer-array"):
                tag = "array"
            elif tag == "item" and e.get("type"):
                tag = e.get("type")
            elif tag == "declare-styleable":
                continue
            if tag == "id":
                used_ids.add(name)
            else:
                present.add((tag, name))
present.update(("id", n) for n in used_ids)

rows = sorted((ids[(t, n.replace(".", "_"))], t, n) for t, n in present if (t, n.replace(".", "_")) in ids)
with open(os.path.join(res, "values", "public.xml"), "w") as out:
    out.write("<resources>\n")
    out.writelines('  <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, v) for v, t, n in rows)
    out.write("</resources>\n")
with open(os.path.join(res, "values", "ids.xml"), "w") as out:
    out.write("<resources>\n")
    out.writelines('  <item type="id" name="%s"/>\n' % n for v, t, n in rows if t == "id")
    out.write("</resources>\n")
