"""Writes one R.java per library package, holding the symbols of that library's R.txt with the
values that aapt gave them in the app's R.txt. Material's string class stays out: the project's
own com/google/android/material/R$string.java stands in for it."""
import os, re, sys

app_txt, aar_dir, out = sys.argv[1:4]
values = {}
for line in open(app_txt):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    values[(typ, name)] = (kind, value)

packages = {}
for aar in sorted(os.listdir(aar_dir)):
    r_txt = os.path.join(aar_dir, aar, 'R.txt')
    manifest = os.path.join(aar_dir, aar, 'AndroidManifest.xml')
    if not os.path.isfile(r_txt) or not os.path.isfile(manifest):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    symbols = packages.setdefault(package, {})
    for line in open(r_txt):
        parts = line.split(' ', 3)
        if len(parts) < 3:
            continue
        typ, name = parts[1], parts[2].strip()
        if (typ, name) in values and not (package == 'com.google.android.material' and typ == 'string'):
            symbols.setdefault(typ, {})[name] = values[(typ, name)]

for package, symbols in packages.items():
    if not symbols or package == 'com.ixnelio.benjaxian':
        continue
    lines = ['package %s;' % package, '', 'public final class R {']
    for typ in sorted(symbols):
        lines.append('  public static final class %s {' % typ)
        for name, (kind, value) in sorted(symbols[typ].items()):
            if kind == 'int[]':
                lines.append('    public static final int[] %s = %s;' % (name, value))
            else:
                lines.append('    public static final int %s = %s;' % (name, value))
        lines.append('  }')
    lines.append('}')
    path = os.path.join(out, *package.split('.'))
    os.makedirs(path, exist_ok=True)
    open(os.path.join(path, 'R.java'), 'w').write('\n'.join(lines) + '\n')
