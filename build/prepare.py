#!/usr/bin/env python3
"""Build step run by Maven (generate-sources) before the compilers:
1. stages src/main/java and stubs/lib into target/staged, less the paths in build-excluded.txt;
2. unpacks the library AARs (old support-library ones jetified first) into target/classes;
3. packages src/main/res with the libraries' res and assets by Debian's aapt into target/app.ap_, pins the ids of the
   hand-kept R.java with a generated public.xml, and writes the libraries' R.java files;
4. points Robolectric at that package (test_config.properties)."""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
APP = "com.solrinex.app"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SUPPORT_LIB = ("core-0.9.6.0", "commons-0.9.6.0", "materialdatetimepicker-", "library-1.4.2")


def stage():
    excluded = []
    path = os.path.join(ROOT, "build-excluded.txt")
    if os.path.exists(path):
        for line in open(path):
            line = line.split("#")[0].strip()
            if line:
                excluded.append(line.rstrip("/"))
    out = os.path.join(T, "staged")
    wanted = set()
    for src in ("src/main/java", "stubs/lib"):
        base = os.path.join(ROOT, src)
        for d, _, files in os.walk(base):
            for f in files:
                full = os.path.join(d, f)
                rel = os.path.relpath(full, ROOT)
                if any(rel == e or rel.startswith(e + "/") for e in excluded):
                    continue
                dest = os.path.join(out, os.path.relpath(full, base))
                wanted.add(dest)
                if not os.path.exists(dest) or open(dest, "rb").read() != open(full, "rb").read():
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    shutil.copyfile(full, dest)
    for d, _, files in os.walk(out):
        for f in files:
            if os.path.join(d, f) not in wanted:
                os.remove(os.path.join(d, f))


def unpack_aars():
    files = sorted(glob.glob(os.path.join(T, "aar/files/*.aar")))
    stamp = os.path.join(T, "aar/unpacked.stamp")
    key = hashlib.sha1("\n".join(files).encode()).hexdigest()
    if os.path.exists(stamp) and open(stamp).read() == key:
        return
    jet = os.path.join(T, "aar/jetified")
    os.makedirs(jet, exist_ok=True)
    pairs = []
    for f in files:
        if os.path.basename(f).startswith(SUPPORT_LIB):
            pairs += [f, os.path.join(jet, os.path.basename(f))]
    if pairs:
        subprocess.run(["java", "-cp", os.environ["JETIFIER_CP"], os.path.join(ROOT, "build/Jetify.java")] + pairs,
                       check=True)
    classes = os.path.join(T, "classes")
    for f in files:
        name = os.path.basename(f)[:-4]
        if os.path.exists(os.path.join(jet, os.path.basename(f))):
            f = os.path.join(jet, os.path.basename(f))
        d = os.path.join(T, "aar/x", name)
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(f) as z:
            z.extractall(d)
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs/*.jar")):
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for m in z.namelist():
                    if m.endswith("/") or m.endswith("module-info.class") or m.startswith("META-INF/versions") \
                            or re.match(r"META-INF/.*\.(SF|RSA|DSA|MF)$", m):
                        continue
                    z.extract(m, classes)
    open(stamp, "w").write(key)


def rewrite_library_res(src, dest):
    """Copies a library's res/ (written for aapt2) into a form aapt v1 reads."""
    macros, fractions = {}, set()
    for f in glob.glob(os.path.join(src, "values*/*.xml")):
        text = open(f, encoding="utf-8").read()
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
        fractions.update(re.findall(r'<dimen name="([^"]+)">-?[\d.]+%</dimen>', text))
    for d, _, files in os.walk(src):
        folder = os.path.basename(d)
        m = re.search(r"-v(\d+)", folder)
        if m and int(m.group(1)) >= 31:
            continue
        for f in files:
            full = os.path.join(d, f)
            out = os.path.join(dest, os.path.relpath(full, src))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copyfile(full, out)
                continue
            text = open(full, encoding="utf-8").read()
            for k, v in macros.items():
                text = text.replace("@macro/" + k + "<", v + "<").replace('"@macro/' + k + '"', '"' + v + '"')
            for k in fractions:
                text = text.replace("@dimen/" + k + "<", "@fraction/" + k + "<")
            if folder.startswith("values"):
                text = rewrite_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(out, "w", encoding="utf-8").write(text)


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>', r'<item type="fraction" name="\1">\2</item>', text)

    def styleable(m):
        seen = set()

        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ""
            seen.add(name)
            if name == "android:lStar":
                return a.group(0).replace("android:lStar", "android_lStar")
            if name.startswith("android:"):
                return re.sub(r'\s+format="[^"]*"', "", a.group(0))
            return a.group(0)
        return re.sub(r"<attr\b[^>]*?/>", attr, m.group(0))
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
    if "android_lStar" in text and '<attr name="android_lStar"' not in text.replace('<attr name="android_lStar"/>', ""):
        text = text.replace("</resources>", '    <attr name="android_lStar" format="float"/>\n</resources>')
    return text


def defined_resources(res_dirs):
    found = set()
    for res in res_dirs:
        for d, _, files in os.walk(res):
            folder = os.path.basename(d).split("-")[0]
            for f in files:
                if folder == "values":
                    text = open(os.path.join(d, f), encoding="utf-8").read()
                    for tag, name in re.findall(r'<(\w+(?:-\w+)?)\s+name="([^"]+)"', text):
                        t = {"string-array": "array", "integer-array": "array", "declare-styleable": None,
                             "item": None}.get(tag, tag)
                        if t:
                            found.add((t, name.replace(".", "_")))
                    for t, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                        found.add((t, name))
                    for name, t in re.findall(r'<item\s+name="([^"]+)"\s+type="(\w+)"', text):
                        found.add((t, name))
                else:
                    found.add((folder, f.split(".")[0]))
                    if f.endswith(".xml"):
                        text = open(os.path.join(d, f), encoding="utf-8", errors="replace").read()
                        found.update(("id", n) for n in re.findall(r'@\+id/(\w+)', text))
    return found


def public_xml(res_dirs, out):
    r_java = open(os.path.join(ROOT, "src/main/java/com/solrinex/app/R.java")).read()
    exist = defined_resources(res_dirs)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for cls, body in re.findall(r"class (\w+) \{(.*?)\n    \}", r_java, re.S):
        for name, value in re.findall(r"int (\w+) = (\d+);", body):
            if cls == "id":
                lines.append(f'  <item type="id" name="{name}"/>')
            elif (cls, name) not in exist:
                continue
            if cls == "anim":  # aapt v1 keeps type 0x01 for attr: anim cannot keep R.java's type id
                continue
            res_name = name
            if cls == "style":
                res_name = next((n for t, n in exist if t == "style" and n.replace(".", "_") == name), name)
            lines.append(f'  <public type="{cls}" name="{res_name}" id="0x{int(value):08x}"/>')
    lines.append("</resources>")
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    open(os.path.join(out, "values/public.xml"), "w").write("\n".join(lines) + "\n")


def package_resources():
    app_res = os.path.join(ROOT, "src/main/res")
    libs, packages = [], []
    for d in sorted(glob.glob(os.path.join(T, "aar/x/*"))):
        if not os.path.isdir(os.path.join(d, "res")):
            continue
        manifest = open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        dest = os.path.join(T, "aar/res", os.path.basename(d))
        if not os.path.isdir(dest):
            rewrite_library_res(os.path.join(d, "res"), dest + ".tmp")
            os.makedirs(dest + ".tmp", exist_ok=True)
            os.rename(dest + ".tmp", dest)
        libs.append(dest)
    public = os.path.join(T, "res-public")
    shutil.rmtree(public, ignore_errors=True)
    public_xml([app_res] + libs, public)
    gen = os.path.join(T, "generated-sources/r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-S", public]
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    for lib in libs:
        cmd += ["-S", lib]
    assets = os.path.join(T, "assets")  # the libraries' assets (fonts of the date picker and icon sets)
    shutil.rmtree(assets, ignore_errors=True)
    for d in sorted(glob.glob(os.path.join(T, "aar/x/*/assets"))) + [os.path.join(ROOT, "src/main/assets")]:
        if os.path.isdir(d):
            shutil.copytree(d, assets, dirs_exist_ok=True)
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(sorted(set(packages))), "-J", gen,
            "-F", os.path.join(T, "app.ap_")]
    subprocess.run(cmd, check=True)
    shutil.rmtree(os.path.join(gen, *APP.split(".")), ignore_errors=True)  # the hand-kept R.java stays
    props = os.path.join(T, "test-classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(props), exist_ok=True)
    open(props, "w").write(f"android_resource_apk={T}/app.ap_\n"
                           f"android_merged_manifest={ROOT}/src/main/AndroidManifest.xml\n"
                           f"android_custom_package={APP}\n"
                           + (f"android_merged_assets={assets}\n" if os.path.isdir(assets) else ""))


if __name__ == "__main__":
    stage()
    unpack_aars()
    package_resources()
