#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (pom.xml): unpacks the AARs, links the resources with
Debian's aapt into R classes and a resource apk, and stages the sources of the build list.

usage: prepare.py <manifest package> [<loopback net of the stand-ins, e.g. 127.0.0>]
"""
import fnmatch, glob, io, os, re, shutil, subprocess, sys, zipfile

APP = sys.argv[1]
NET = sys.argv[2] if len(sys.argv) > 2 else '127.0.0'
FORKS = 16
BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, 'target')
STAGED = os.path.join(T, 'staged')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
SOURCES = [os.path.join(BASE, 'src/main/java'), os.path.join(BASE, 'stubs/src/main/java')]
# R packages the code imports (shared/GUIDE.md)
R_PACKAGES = ['com.belvelio.sasa.' + m for m in
              'main common chat chatm post watch wallet pay remit live discovery video'.split()] + [
    'com.belvelio.fendano.podcast', 'com.belvelio.fendano.delete.account', 'cn.jiguang.imui',
    'com.fendano.video', 'com.sun.mappal', 'com.dalviro', 'com.zhihu.matisse', 'com.shuyu.gsyvideoplayer',
    'com.cjt2325.cameralibrary', 'com.qiniu.video']


def unpack(aar, res_root, classes):
    """Unpacks an AAR's classes and jars into `classes`; returns (package, res dir or None)."""
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        for entry in z.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(z.read(entry))) as jar:
                    for member in jar.namelist():
                        if member.endswith('.class') and not member.startswith('META-INF/'):
                            jar.extract(member, classes)
        res = [e for e in z.namelist() if e.startswith('res/') and not e.endswith('/')]
        if not res or res_root is None:
            return package, None
        out = os.path.join(res_root, name)
        shutil.rmtree(out, ignore_errors=True)
        for entry in res:
            path = os.path.join(out, entry[4:])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            data = z.read(entry)
            if entry.endswith('.xml'):
                data = rewrite(entry, data.decode('utf-8')).encode('utf-8')
            with open(path, 'wb') as f:
                f.write(data)
        return package, out


def rewrite(entry, text):
    """The four rewrites aapt v1 needs on newer AAR resources."""
    if '/values' in entry:
        text = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', text)
        text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
        text = re.sub(r'<id name=', '<item type="id" name=', text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                      r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    elif '/layout' in entry:
        text = re.sub(r'"@id/', '"@+id/', text)
    return text


def link(packages, res_dirs, staged=STAGED):
    gen = os.path.join(T, 'generated-r') if staged == STAGED else staged + '-aapt'
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    extra = sorted(set(R_PACKAGES + packages) - {APP})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '--no-version-vectors',
           '-M', os.path.join(BASE, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
           '-S', os.path.join(BASE, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(os.path.join(BASE, 'src/main/assets')):
        cmd += ['-A', os.path.join(BASE, 'src/main/assets')]
    cmd += ['-J', gen, '-F', os.path.join(T, 'resources.ap_') if staged == STAGED else gen + '.ap_',
            '--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)
    # aapt writes a full R into every package; the manifest's keeps it, the others inherit from it.
    app_r = os.path.join(gen, *APP.split('.'), 'R.java')
    text = open(app_r).read()
    text = re.sub(r'public static final class (\w+)', r'public static class \1', text)
    types = re.findall(r'public static class (\w+)', text)
    write(os.path.join(staged, *APP.split('.'), 'R.java'), text)
    for package in extra:
        body = ''.join('    public static class %s extends %s.R.%s {}\n' % (t, APP, t) for t in types)
        write(os.path.join(staged, *package.split('.'), 'R.java'),
              'package %s;\n\npublic final class R {\n%s}\n' % (package, body))


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if not os.path.exists(path) or open(path).read() != text:
        with open(path, 'w') as f:
            f.write(text)


def patterns(name):
    with open(os.path.join(BASE, 'build', name)) as f:
        return [l.strip() for l in f if l.strip() and not l.startswith('#')]


def stage():
    """Copies the sources that build/include.txt names and build/exclude.txt doesn't into target/staged."""
    include, exclude = patterns('include.txt'), patterns('exclude.txt')
    wanted = set()
    for root in SOURCES:
        for dirpath, _, files in os.walk(root):
            for f in files:
                rel = os.path.relpath(os.path.join(dirpath, f), root)
                if any(fnmatch.fnmatch(rel, p) for p in include) and not any(fnmatch.fnmatch(rel, p) for p in exclude):
                    wanted.add(rel)
                    src, dst = os.path.join(root, rel), os.path.join(STAGED, rel)
                    if not os.path.exists(dst) or os.path.getmtime(dst) < os.path.getmtime(src):
                        os.makedirs(os.path.dirname(dst), exist_ok=True)
                        shutil.copy2(src, dst)
    for dirpath, _, files in os.walk(STAGED):
        for f in files:
            rel = os.path.relpath(os.path.join(dirpath, f), STAGED)
            if rel not in wanted and not rel.endswith('/R.java'):
                os.remove(os.path.join(dirpath, f))


def main():
    os.makedirs(STAGED, exist_ok=True)
    classes, test_classes = os.path.join(T, 'classes'), os.path.join(T, 'test-classes')
    packages, res_dirs = [], []
    main_aars = sorted(glob.glob(os.path.join(T, 'aar', '*.aar')))
    for aar in main_aars:
        # the old support library's resources are AndroidX core's under the same names: its R
        # takes them from there
        old_support = os.path.basename(aar).startswith('support-')
        package, res = unpack(aar, None if old_support else os.path.join(T, 'aar-res'), classes)
        packages.append(package)
        if res:
            res_dirs.append(res)
    names = {os.path.basename(a) for a in main_aars}
    for aar in sorted(glob.glob(os.path.join(T, 'aar-test', '*.aar'))):
        if os.path.basename(aar) not in names:
            unpack(aar, None, test_classes)
    stage()
    link(packages, res_dirs)
    config = os.path.join(T, 'test-config', 'com', 'android', 'tools')
    write(os.path.join(config, 'test_config.properties'),
          'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' % (
              os.path.join(T, 'resources.ap_'), os.path.join(BASE, 'src/main/AndroidManifest.xml'), APP))

    hosts()


def hosts():
    """target/hosts/<n>: stubs/hosts for test fork n, its host names on a loopback address of its own (NET.n)."""
    with open(os.path.join(BASE, 'stubs', 'hosts')) as f:
        text = f.read()
    for n in range(1, FORKS + 1):
        write(os.path.join(T, 'hosts', str(n)),
              re.sub(r'^127\.0\.0\.1(\s+(?!localhost\b))', '%s.%d\\1' % (NET, n), text, flags=re.M))


if __name__ == '__main__':
    main()
