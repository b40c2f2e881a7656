#!/usr/bin/env python3
"""Gathers the sources that the build compiles (run by exec-maven-plugin in generate-sources).

Copies src/main/java and stubs/ into target/main-src, leaving out the files that the pom's
<excluded.sources> property names (paths relative to src/main/java, separated by white space;
a name ending in / leaves out that whole folder). Unchanged files keep their time stamps.
stubs/server/ is left out too: the stand-in backend server is test code (the pom compiles it with
the tests).
"""
import os, shutil, sys

base, excluded = sys.argv[1], sys.argv[2:]
os.chdir(base)
out = os.path.join("target", "main-src")
skip = [e.strip() for e in " ".join(excluded).split() if e.strip()]


def left_out(rel):
    return any(rel == e or (e.endswith("/") and rel.startswith(e)) for e in skip)


wanted = set()
for root_dir in ("src/main/java", "stubs"):
    for root, _, files in os.walk(root_dir):
        if root.replace(os.sep, "/").startswith("stubs/server"):
            continue
        for f in files:
            src = os.path.join(root, f)
            rel = os.path.relpath(src, root_dir).replace(os.sep, "/")
            if root_dir == "src/main/java" and left_out(rel):
                continue
            dst = os.path.join(out, rel)
            wanted.add(os.path.normpath(dst))
            if not os.path.isfile(dst) or open(src, "rb").read() != open(dst, "rb").read():
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copy2(src, dst)
for root, _, files in os.walk(out):
    for f in files:
        p = os.path.normpath(os.path.join(root, f))
        if p not in wanted:
            os.remove(p)
print("sources: %d files compiled, %d names left out" % (len(wanted), len(skip)))
