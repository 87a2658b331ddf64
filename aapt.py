#!/usr/bin/env python3
"""Resource step of the build (run by Maven in generate-sources).

Unpacks the AARs that Maven copied to target/aar-files (classes into target/classes), rewrites each library's
res/ so that Debian's aapt (framework-res of API 29) accepts it, runs aapt over src/main/res and the libraries'
res, and writes com.garrora.step.R plus one small R per library package whose classes extend the app's.
usage: aapt.py BASEDIR TARGETDIR ANDROID_ALL_JAR"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base, tgt, android_all = sys.argv[1:4]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
NS = {'android': 'http://schemas.android.com/apk/res/android', 'app': 'http://schemas.android.com/apk/res-auto',
      'aapt': 'http://schemas.android.com/aapt', 'tools': 'http://schemas.android.com/tools'}
for p, u in NS.items():
    ET.register_namespace(p, u)

dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
api29 = set(re.findall(r'spec resource 0x0101[0-9a-f]{4} android:attr/(\w+)', dump))
javap = subprocess.run(['javap', '-constants', '-cp', android_all, 'android.R$attr'], capture_output=True, text=True).stdout
api35 = {n: int(v) for n, v in re.findall(r'int (\w+) = (\d+);', javap)}


def rewrite_values(text, macros):
    text = re.sub(r'<id name=', '<item type="id" name=', text)
    text = re.sub(r'<macro name="[^"]*">[^<]*</macro>', '', text)
    text = re.sub(r'<dimen name="([^"]*)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    # android attributes that API 29 lacks: styles drop them, styleables lose them (put back into R below)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: '' if m.group(1) not in api29 else m.group(0), text)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*/>', lambda m: '' if m.group(1) not in api29 else m.group(0), text)

    def styleable(m):
        seen, out = set(), []
        body = re.sub(r'<attr\b[^>]*\bname="(android:\w+)"[^>]*?(/>|>.*?</attr>)', r'<attr name="\1"/>', m.group(2), flags=re.S)
        for a in re.finditer(r'<attr\b[^>]*/>|<attr\b[^>]*>.*?</attr>|<!--.*?-->|[^<]+|<[^>]*>', body, re.S):
            s = a.group(0)
            n = re.match(r'<attr\b[^>]*\bname="([\w:]+)"', s)
            if n:
                name = n.group(1)
                if name in seen:
                    continue
                seen.add(name)
                if name.startswith('android:') and name[8:] not in api29:
                    dropped.setdefault(m.group(1), []).append(name[8:])
                    continue
            out.append(s)
        return m.group(0)[:m.start(2) - m.start(0)] + ''.join(out) + '</declare-styleable>'
    return re.sub(r'<declare-styleable name="(\w+)">(.*?)</declare-styleable>', styleable, text, flags=re.S)


def rewrite_xml(path, text, outdir, typ):
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'\s(?:android):(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in api29 or m.group(1) in ('id',) else '', text)
    if 'aapt:attr' not in text:
        return text
    root = ET.fromstring(text)
    stem, n = os.path.splitext(os.path.basename(path))[0], 0
    for parent in root.iter():
        for child in list(parent):
            if child.tag == '{%s}attr' % NS['aapt']:
                n += 1
                name = '%s__inline%d' % (stem, n)
                attr = child.get('name').split(':')[-1]
                inner = list(child)[0]
                with open(os.path.join(outdir, name + '.xml'), 'w') as f:
                    f.write(ET.tostring(inner, encoding='unicode'))
                parent.set('{%s}%s' % (NS['android'], attr), '@%s/%s' % (typ, name))
                parent.remove(child)
    return ET.tostring(root, encoding='unicode')


dropped, packages = {}, []
aar_dir = os.path.join(tgt, 'aar-files')
for aar in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
    name = aar[:-4]
    dest = os.path.join(tgt, 'aar', name)
    with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
        z.extractall(dest)
    for jar in ['classes.jar'] + ['libs/' + j for j in os.listdir(os.path.join(dest, 'libs'))] if os.path.isdir(os.path.join(dest, 'libs')) else ['classes.jar']:
        jp = os.path.join(dest, jar)
        if os.path.exists(jp):
            with zipfile.ZipFile(jp) as z:
                z.extractall(os.path.join(tgt, 'classes'), [m for m in z.namelist() if not m.startswith('META-INF/')])
    rtxt = os.path.join(dest, 'R.txt')
    pkg = re.search(r'package="([\w.]+)"', open(os.path.join(dest, 'AndroidManifest.xml')).read()).group(1)
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        packages.append(pkg)
    src = os.path.join(dest, 'res')
    if not os.path.isdir(src):
        continue
    out = os.path.join(tgt, 'res', name)
    shutil.rmtree(out, ignore_errors=True)
    macros = {}
    for d in os.listdir(src):
        if d.startswith('values'):
            for f in os.listdir(os.path.join(src, d)):
                for k, v in re.findall(r'<macro name="(\w+)">([^<]*)</macro>', open(os.path.join(src, d, f)).read()):
                    macros[k] = v.strip()
    for d in os.listdir(src):
        v = re.search(r'-v(\d+)$', d)
        if v and int(v.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(out, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            p = os.path.join(src, d, f)
            if not f.endswith('.xml'):
                shutil.copy(p, os.path.join(out, d, f))
                continue
            text = open(p, encoding='utf-8').read()
            for _ in range(4):
                text = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            if d.startswith('values'):
                text = rewrite_values(text, macros)
            else:
                text = rewrite_xml(p, text, os.path.join(out, d), d.split('-')[0])
            with open(os.path.join(out, d, f), 'w', encoding='utf-8') as fh:
                fh.write(text)

rdir = os.path.join(tgt, 'generated-sources', 'r')
shutil.rmtree(rdir, ignore_errors=True)
os.makedirs(rdir)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M',
       os.path.join(base, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK, '-S', os.path.join(base, 'src/main/res')]
for d in sorted(os.listdir(os.path.join(tgt, 'res'))) if os.path.isdir(os.path.join(tgt, 'res')) else []:
    cmd += ['-S', os.path.join(tgt, 'res', d)]
if os.path.isdir(os.path.join(base, 'src/main/assets')):
    cmd += ['-A', os.path.join(base, 'src/main/assets')]
cmd += ['-J', rdir, '-F', os.path.join(tgt, 'resources.ap_')]
if subprocess.run(cmd).returncode:
    sys.exit(1)

rpath = os.path.join(rdir, 'com/garrora/step/R.java')
r = open(rpath).read().replace('public static final class', 'public static class')


def put_back(m):
    """Puts the API 30+ android attributes that aapt could not know back into a styleable, with their real ids."""
    sname, ids = m.group(1), [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    names = dict(re.findall(r'public static final int (%s_\w+) = (\d+);' % sname, r))
    byid = {ids[int(i)]: n for n, i in names.items() if int(i) < len(ids)}
    for a in dropped.get(sname, []):
        if a in api35:
            byid[api35[a]] = '%s_android_%s' % (sname, a)
    order = sorted(byid)
    fixes.update({byid[i]: k for k, i in enumerate(order)})
    return 'public static final int[] %s = {\n            %s\n        };' % (sname, ', '.join('0x%08x' % i for i in order))


fixes = {}
r = re.sub(r'public static final int\[\] (\w+) = \{([^}]*)\};', lambda m: put_back(m) if m.group(1) in dropped else m.group(0), r)
r = re.sub(r'public static final int (\w+) = (\d+);', lambda m: 'public static final int %s = %d;' % (m.group(1), fixes.pop(m.group(1))) if m.group(1) in fixes else m.group(0), r)
extra = ''.join('        public static final int %s = %d;\n' % kv for kv in fixes.items())
r = re.sub(r'(public static class styleable \{\n)', lambda m: m.group(1) + extra, r)
open(rpath, 'w').write(r)
types = re.findall(r'public static class (\w+) \{', r)
for pkg in set(packages) - {'com.garrora.step'}:
    d = os.path.join(rdir, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n%s}\n' % (
            pkg, ''.join('    public static class %s extends com.garrora.step.R.%s {}\n' % (t, t) for t in types)))
