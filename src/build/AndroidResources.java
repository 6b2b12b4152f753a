// The Android step of the build, run by exec-maven-plugin as
//   java src/build/AndroidResources.java BASEDIR TARGET APP_PACKAGE
// 1. mirrors src/main/java into TARGET/src-main, leaving out the files that src/build/excluded-sources.txt names
//    (the one exclusion list: javac and kotlinc both compile the mirror);
// 2. unpacks the AARs that maven-dependency-plugin copied to TARGET/aar-files/{main,test}, puts their classes on the
//    class path (TARGET/classes, or TARGET/test-classes for test-only AARs) and rewrites what aapt v1 cannot read;
// 3. runs aapt: TARGET/generated-sources/r (R of the app) and TARGET/resources.ap_ (read by Robolectric), then writes
//    an R class for every AAR package and for the extra packages below, inheriting the app's ids;
// 4. compiles stubs/native/m1-lib.c with the machine's C compiler to TARGET/native/libm1-lib.so (when older than it).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All helpers read the static base, target and appPackage, and only main sets them, so any helper
 * called before main runs sees nulls.
 */
public class AndroidResources {
    // packages whose sources import their own R besides the app's
    static final List<String> EXTRA_R = List.of("com.aliyun.apsara.alivclittlevideo");
    /**
     * A regular expression that must match the whole jar entry name, and can be overridden with
     * -Dallowed.duplicates. A repeated name that matches is skipped and the first copy is kept.
     * For example, META-INF/MANIFEST.MF in two jars is ignored, while com/x/A.class in two jars
     * stops the build.
     */
    static final String ALLOWED = System.getProperty("allowed.duplicates",
            "(.*/package-info|META-INF/.*|.*\\.kotlin_module|.*\\.kotlin_builtins)(\\.class)?");
    static final String AAPT = System.getProperty("aapt", "aapt");
    /**
     * Passed to aapt with -I so that references to framework resources resolve; it can be
     * overridden by a system property.
     */
    static final String FRAMEWORK = System.getProperty("framework.res", "/usr/share/android-framework-res/framework-res.apk");

    static Path base, target;
    static String appPackage;

    public static void main(String[] args) throws Exception {
        // Exactly three arguments are expected; with fewer, the array access throws before any
        // work starts.
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        appPackage = args[2];
        // Both steps run before the up-to-date check, so they happen on every run; nativeLibrary
        // does its own timestamp check.
        mirrorSources();
        nativeLibrary();
        Path aarMain = target.resolve("aar-files/main"), aarTest = target.resolve("aar-files/test");
        Path stamp = target.resolve("android-resources.stamp");
        // The hash covers the AAR folders, the app's res, assets and manifest, the shim project
        // and this script, so editing any of them forces a full rerun. A single file given as a
        // root is hashed like a one-file tree.
        String fp = fingerprint(aarMain, aarTest, base.resolve("src/main/res"), base.resolve("src/main/assets"), base.resolve("src/main/AndroidManifest.xml"),
                base.resolve("src/build/android-shim"), base.resolve("src/build/AndroidResources.java"));
        // The step is skipped only when the stamp matches and both outputs still exist, so
        // deleting resources.ap_ or the R folder forces regeneration even with a matching stamp.
        if (Files.exists(stamp) && Files.readString(stamp).equals(fp) && Files.exists(target.resolve("resources.ap_"))
                && Files.exists(target.resolve("generated-sources/r"))) {
            System.out.println("[android] resources and AAR classes up to date");
            return;
        }
        // An AAR found in both folders counts as main only, so its classes go to classes. Example:
        // main {a, b} and test {b, c} give testOnly {c}. Sorted sets make the unpack order
        // repeatable.
        Set<String> mainNames = list(aarMain), testOnly = new TreeSet<>(list(aarTest));
        testOnly.removeAll(mainNames);
        Path aars = target.resolve("aars");
        // Maps each jar entry name to the AAR that supplied it first. It is shared by main and
        // test AARs, so a clash between the two groups is caught too.
        Map<String, String> seen = new HashMap<>();
        List<Path> resDirs = new ArrayList<>();
        Map<String, String> packages = new TreeMap<>();
        // Main AARs come first, in name order. This order fixes the order of resDirs, which
        // decides which definition of an attr patchValues keeps.
        for (String n : mainNames) unpack(aarMain.resolve(n), aars, target.resolve("classes"), seen, resDirs, packages);
        for (String n : testOnly) unpack(aarTest.resolve(n), aars, target.resolve("test-classes"), seen, resDirs, packages);
        // Maps each attr name to the res dir that defined it first; it is filled across all AAR
        // res dirs.
        Map<String, String> defined = new HashMap<>();
        for (Path r : resDirs) patchValues(r, defined);

        Path shim = target.resolve("android-shim.apk");
        // The shim apk must exist before the main aapt call, which includes it as a library with
        // -I.
        run(List.of(AAPT, "package", "-f", "-x", "-M", base.resolve("src/build/android-shim/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/build/android-shim/res").toString(), "-F", shim.toString()));
        Path rDir = target.resolve("generated-sources/r");
        // The whole R folder is wiped, so R classes of packages that are no longer present do not
        // linger.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // With several -S directories aapt takes the first match, so the app's own res overrides
        // the AARs'. --auto-add-overlay accepts resources that only later directories define.
        List<String> cmd = new ArrayList<>(List.of(AAPT, "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        cmd.addAll(List.of("-I", FRAMEWORK, "-I", shim.toString(), "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // The command line is saved before aapt runs, so it stays on disk even when aapt fails.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        run(cmd);

        // For example, app package a.b.c maps to generated-sources/r/a/b/c/R.java.
        Path appR = rDir.resolve(appPackage.replace('.', '/')).resolve("R.java");
        String r = Files.readString(appR);
        // Dropping final lets the R classes written below extend the app's nested classes. The
        // file is rewritten first, so the pattern that follows matches the new text.
        r = r.replace("public static final class", "public static class");
        Files.writeString(appR, r);
        List<String> types = new ArrayList<>();
        // Collects every nested type name of the app's R, for example id, layout, attr and
        // styleable.
        Matcher m = Pattern.compile("public static class (\\w+) \\{").matcher(r);
        while (m.find()) types.add(m.group(1));
        // A TreeSet removes duplicates when two AARs declare the same package, and gives a stable
        // order.
        Set<String> extra = new TreeSet<>(packages.values());
        extra.addAll(EXTRA_R);
        extra.remove(appPackage);
        for (String p : extra) {
            StringBuilder sb = new StringBuilder("package " + p + ";\n\npublic final class R {\n    private R() {}\n");
            // Each nested class only extends the app's class, so a reference such as lib.R.id.foo
            // resolves through inheritance to the app's id value. Example output: public static
            // final class id extends a.b.c.R.id { private id() {} }.
            for (String t : types)
                sb.append("    public static final class ").append(t).append(" extends ").append(appPackage)
                  .append(".R.").append(t).append(" { private ").append(t).append("() {} }\n");
            sb.append("}\n");
            Path f = rDir.resolve(p.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
        // The stamp is written only after every step has succeeded, so an interrupted run is never
        // taken as up to date.
        Files.writeString(stamp, fp);
        System.out.println("[android] " + mainNames.size() + " AARs (+" + testOnly.size() + " test-only), "
                + resDirs.size() + " res dirs, R for " + extra.size() + " packages -> generated-sources/r");
    }

    /** src/main/java without the excluded files, as symbolic links, in TARGET/src-main. */
    static void mirrorSources() throws IOException {
        Path src = base.resolve("src/main/java"), out = target.resolve("src-main");
        List<PathMatcher> excluded = new ArrayList<>();
        Path list = base.resolve("src/build/excluded-sources.txt");
        // If the list file is missing, nothing is excluded.
        if (Files.exists(list))
            for (String l : Files.readAllLines(list)) {
                l = l.strip();
                if (!l.isEmpty() && !l.startsWith("#")) excluded.add(FileSystems.getDefault().getPathMatcher("glob:" + l));
            }
        Set<Path> want = new HashSet<>();
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                Path rel = src.relativize(p);
                if (excluded.stream().noneMatch(x -> x.matches(rel))) want.add(rel);
            }
        }
        // Only symbolic links are checked, so links to removed or newly excluded files are deleted
        // and regular files in out are left alone.
        if (Files.exists(out))
            try (Stream<Path> s = Files.walk(out)) {
                for (Path p : (Iterable<Path>) s.filter(Files::isSymbolicLink)::iterator)
                    if (!want.contains(out.relativize(p))) Files.delete(p);
            }
        int n = 0;
        for (Path rel : want) {
            Path link = out.resolve(rel);
            // An existing link is kept as it is, so reruns create only the missing links. A
            // regular file already at that path makes createSymbolicLink throw.
            if (Files.isSymbolicLink(link)) continue;
            Files.createDirectories(link.getParent());
            Files.createSymbolicLink(link, src.resolve(rel));
            n++;
        }
        // n counts only the links created on this run.
        System.out.println("[android] sources: " + want.size() + " in the build (" + n + " new), " + excluded.size() + " exclusion patterns");
    }

    /** The stand-in of the scale's native library m1-lib, found by the tests through java.library.path. */
    static void nativeLibrary() throws Exception {
        Path src = base.resolve("stubs/native/m1-lib.c"), so = target.resolve("native/libm1-lib.so");
        // The library is rebuilt only when the .so is missing or older than the source; equal
        // times count as up to date. The source file must exist, since its time is read here.
        if (Files.exists(so) && Files.getLastModifiedTime(so).compareTo(Files.getLastModifiedTime(src)) >= 0) return;
        Files.createDirectories(so.getParent());
        String jdk = System.getProperty("java.home");
        // cc is looked up on PATH. The running JDK's include folders supply jni.h, and the
        // include/linux folder ties this step to Linux.
        Process p = new ProcessBuilder("cc", "-shared", "-fPIC", "-O2", "-I" + jdk + "/include", "-I" + jdk + "/include/linux",
                "-o", so.toString(), src.toString()).inheritIO().start();
        // inheritIO shows the compiler's messages, and a nonzero exit stops the build.
        if (p.waitFor() != 0) throw new IllegalStateException("cc failed on " + src);
        System.out.println("[native] " + base.relativize(src) + " -> " + target.relativize(so));
    }

    static Set<String> list(Path dir) throws IOException {
        // A missing folder gives an empty set, so a build with no test AARs still works.
        if (!Files.isDirectory(dir)) return new TreeSet<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar")).collect(Collectors.toCollection(TreeSet::new));
        }
    }

    /**
     * Extracts one AAR into aars/NAME, copies its jar entries into classesOut, records its
     * manifest package under NAME, and adds its res dir when that dir is not empty.
     */
    static void unpack(Path aar, Path aars, Path classesOut, Map<String, String> seen, List<Path> resDirs,
                       Map<String, String> packages) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = aars.resolve(name);
        // The target folder is cleared first, so files from an earlier version of the same AAR do
        // not remain.
        deleteTree(dir);
        Files.createDirectories(dir);
        try (ZipInputStream z = new ZipInputStream(new FileInputStream(aar.toFile()))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path f = dir.resolve(e.getName()).normalize();
                // Directory entries are skipped, along with entries whose normalized path would
                // leave dir; folders are created from each file's parent instead.
                if (!f.startsWith(dir) || e.isDirectory()) continue;
                Files.createDirectories(f.getParent());
                Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        List<Path> jars = new ArrayList<>();
        // classes.jar is read first, then the jars in libs in sorted order, which decides which
        // AAR is named first in a clash message.
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
        for (Path j : jars)
            try (ZipInputStream z = new ZipInputStream(new FileInputStream(j.toFile()))) {
                for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                    if (e.isDirectory()) continue;
                    String n = e.getName();
                    // Every entry is checked, not just .class files. A repeated name throws unless
                    // it matches ALLOWED, even when both copies come from the same AAR.
                    String before = seen.putIfAbsent(n, name);
                    if (before != null) {
                        if (n.matches(ALLOWED)) continue;
                        throw new IllegalStateException("duplicate class " + n + " in " + before + " and " + name);
                    }
                    Path f = classesOut.resolve(n).normalize();
                    // Entries that would resolve outside classesOut are not written, although they
                    // are already recorded in seen.
                    if (!f.startsWith(classesOut)) continue;
                    Files.createDirectories(f.getParent());
                    Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        Path manifest = dir.resolve("AndroidManifest.xml");
        if (Files.exists(manifest)) {
            // Only the first package attribute found in the manifest is used; an AAR without one
            // gets no R of its own.
            Matcher m = Pattern.compile("package=\"([\\w.]+)\"").matcher(Files.readString(manifest));
            if (m.find()) packages.put(name, m.group(1));
        }
        Path res = dir.resolve("res");
        if (Files.isDirectory(res)) {
            // An empty res folder is not added, so aapt never receives an empty -S directory.
            try (Stream<Path> s = Files.list(res)) { if (s.findAny().isPresent()) resDirs.add(res); }
        }
    }

    /** What aapt v1 cannot read in the aapt2-made values files of the AARs. */
    static void patchValues(Path res, Map<String, String> defined) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files whose parent folder name starts with values are patched, such as
            // values or values-v21. Sorting keeps the choice of the first definition repeatable.
            files = s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))
                     .sorted().collect(Collectors.toList());
        }
        // Matches either a self-closing attr or an attr with a body: group 1 holds the attributes
        // and group 3 the body.
        Pattern topAttr = Pattern.compile("(?s)<attr\\s+([^>]*?)(/>|>(.*?)</attr>)");
        for (Path f : files) {
            String x = Files.readString(f), y = x;
            // Both forms of the element become the item form, for example <id name="x"/> becomes
            // <item type="id" name="x"/>.
            y = y.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            y = y.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // An android: attr redeclared with a format, in either attribute order, loses the
            // format and becomes a plain reference. For example, <attr format="color"
            // name="android:textColor"/> becomes <attr name="android:textColor"/>.
            y = y.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
            y = y.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
            y = y.replaceAll("(?s)<macro\\b.*?</macro>", "").replaceAll("(?s)<overlayable\\b.*?</overlayable>", "");
            // an attr defined by an earlier res dir: first definition wins
            StringBuilder sb = new StringBuilder();
            Matcher m = topAttr.matcher(y);
            // last is the end of the text already copied into sb; skipped matches stay in the text
            // between copies.
            int last = 0;
            while (m.find()) {
                Matcher nm = Pattern.compile("name=\"([^\"]+)\"").matcher(m.group(1));
                // Attrs without a name, and android: references, are left untouched.
                if (!nm.find() || nm.group(1).startsWith("android:")) continue;
                String n = nm.group(1);
                // An attr counts as a definition when it has a format or a body with child
                // elements, such as enum or flag values. A bare <attr name="x"/> is only a
                // reference and is kept.
                boolean defines = m.group(1).contains("format=") || (m.group(3) != null && m.group(3).contains("<"));
                if (!defines) continue;
                // The first res dir to define a name owns it, and repeated definitions inside that
                // same dir are left as they are.
                String owner = defined.putIfAbsent(n, res.toString());
                if (owner == null || owner.equals(res.toString())) continue;
                // A later dir's duplicate definition is cut out. Inside a declare-styleable it is
                // replaced by a bare reference so the styleable still lists the attr; at top level
                // it is dropped. For example, if dir A defines x with format color, dir B's
                // styleable entry for x becomes <attr name="x"/>.
                sb.append(y, last, m.start());
                // The match counts as inside a styleable when the nearest opening tag before it
                // comes after the nearest closing tag. When neither tag is found, both positions
                // are -1 and the match is treated as top level.
                boolean inStyleable = y.lastIndexOf("<declare-styleable", m.start()) > y.lastIndexOf("</declare-styleable>", m.start());
                if (inStyleable) sb.append("<attr name=\"").append(n).append("\"/>");
                last = m.end();
            }
            sb.append(y.substring(last));
            y = sb.toString();
            // A file is rewritten only when something changed.
            if (!y.equals(x)) Files.writeString(f, y);
        }
    }

    static void run(List<String> cmd) throws Exception {
        // Stderr is merged into stdout and everything is read before waiting, so the process
        // cannot stall on a full pipe. Blank lines and three known noisy messages are not printed.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        for (String l : out.split("\n"))
            if (!l.isBlank() && !l.contains("ResTable_typeSpec entry count inconsistent") && !l.contains("is beyond type entryCount") && !l.contains("libpng warning"))
                System.out.println("[aapt] " + l);
        // The error names only the first two words of the command, for example aapt package.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd.subList(0, 2)));
    }

    static String fingerprint(Path... roots) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (Path r : roots) {
            if (!Files.exists(r)) continue;
            try (Stream<Path> s = Files.walk(r)) {
                // Files are hashed in sorted path order, path first and then content, so renaming
                // a file changes the hash just as editing it does.
                for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile).sorted()::iterator) {
                    md.update(p.toString().getBytes(StandardCharsets.UTF_8));
                    md.update(Files.readAllBytes(p));
                }
            }
        }
        // The result is a 64-character lowercase hex string.
        return HexFormat.of().formatHex(md.digest());
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) {
            // Reverse order visits children before their parents, so each folder is empty by the
            // time it is deleted. A missing path does nothing.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
