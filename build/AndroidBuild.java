/*
 * Prepares what the Android compile needs, in four steps run from main in a fixed order. The
 * sources are staged into target/staged-sources on every run. A stamp then records each AAR's name
 * and size, plus the path, modified time and size of each app resource, asset and manifest file;
 * if it matches the saved stamp and unpacked androidx classes exist, nothing more is done.
 * Otherwise each AAR is unpacked, aapt links the app's and the AARs' resources into R sources,
 * resources.ap_ and a text symbol table, and that table drives the per-library R classes. The
 * static base and target are shared by all methods, so main must set them before anything else
 * runs.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Does the Android build's part that Maven has no plugin for, in the initialize phase:
 * stages src/main/java less pending-sources.txt, unpacks every AAR's classes into target/classes,
 * links the app's and the AARs' resources with Debian's aapt into R classes and target/resources.ap_,
 * and writes each library's R class with the app's final ids.
 *
 * Usage: java build/AndroidBuild.java <project dir> <framework-res.apk> <build dir> <pending list>
 */
public class AndroidBuild {

    /**
     * Set only by main from the project and build directory arguments; every path in the other
     * methods is resolved against these.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = Paths.get(args[2]);
        // Staging runs before the stamp check, so staged-sources is rebuilt even when the rest of
        // the build is skipped.
        stageSources(Paths.get(args[3]));
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorting fixes both the stamp text and the order of the AARs' -S directories handed
            // to aapt, so two runs over the same files behave the same.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        String stamp = stamp(aars);
        Path stampFile = target.resolve("android-build.stamp");
        // The androidx check makes a cleaned target/classes force a full redo even when the stamp
        // file survived.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("classes/androidx"))) {
            return;
        }
        // A TreeMap keyed by AAR name, so writeLibraryRs visits the libraries in name order.
        Map<String, Path> libraryRTxt = new TreeMap<>();
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : aars) unpack(aar, libraryRTxt, resDirs);
        link(args[1], resDirs);
        writeLibraryRs(libraryRTxt);
        // Written last, so a step that throws leaves the old stamp in place and the next run
        // repeats everything.
        Files.writeString(stampFile, stamp);
    }

    /** Copies the sources of the build, leaving out the first-commit files not yet brought in. */
    static void stageSources(Path list) throws IOException {
        Set<String> pending = new HashSet<>();
        if (Files.exists(list)) {
            for (String line : Files.readAllLines(list)) {
                // Each kept line is a path relative to src/main/java with '/' separators, such as
                // "com/x/Foo.kt"; blank lines and lines starting with '#' are ignored.
                if (!line.isBlank() && !line.startsWith("#")) pending.add(line.trim());
            }
        }
        Path src = base.resolve("src/main/java");
        Path staged = target.resolve("staged-sources");
        // Cleared first, so files deleted from the sources or newly listed as pending do not stay
        // behind from an earlier run.
        deleteTree(staged);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path file : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // The separator is normalised so list entries match on every platform.
                String rel = src.relativize(file).toString().replace(File.separatorChar, '/');
                // Only exact file paths match; listing a directory leaves out nothing beneath it.
                if (pending.contains(rel)) continue;
                Path out = staged.resolve(rel);
                Files.createDirectories(out.getParent());
                Files.copy(file, out);
            }
        }
    }

    static String stamp(List<Path> aars) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Path aar : aars) sb.append(aar.getFileName()).append(Files.size(aar)).append('\n');
        for (Path dir : List.of(base.resolve("src/main/res"), base.resolve("src/main/assets"),
                base.resolve("src/main/AndroidManifest.xml"))) {
            if (!Files.exists(dir)) continue;
            try (Stream<Path> s = Files.walk(dir)) {
                // Sorted because the walk order is not fixed, and a different order alone would
                // change the stamp.
                for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    sb.append(p).append(Files.getLastModifiedTime(p)).append(Files.size(p)).append('\n');
                }
            }
        }
        return sb.toString();
    }

    /** Classes and libs go to target/classes; res is rewritten into forms that Debian's aapt reads. */
    static void unpack(Path aar, Map<String, Path> libraryRTxt, List<Path> resDirs) throws IOException {
        // "core-1.2.aar" gives "core-1.2", used both as the output folder under aar-res and as the
        // map key.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path resOut = target.resolve("aar-res/" + name);
        // Cleared so resources removed in a newer AAR of the same name do not linger.
        deleteTree(resOut);
        // All res entries are held in memory first, because a macro defined in one file can be
        // used in another, so every definition must be known before any file is written.
        Map<String, byte[]> res = new TreeMap<>();
        String manifest = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unpackJar(zip.getInputStream(e), target.resolve("classes"));
                } else if (n.startsWith("res/")) {
                    res.put(n, zip.getInputStream(e).readAllBytes());
                } else if (n.equals("R.txt")) {
                    Path r = resOut.resolve("R.txt");
                    Files.createDirectories(resOut);
                    Files.write(r, zip.getInputStream(e).readAllBytes());
                    // Only a library that ships R.txt is recorded, and only those can get an R
                    // class later.
                    libraryRTxt.put(name, r);
                } else if (n.equals("AndroidManifest.xml")) {
                    manifest = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        // The package is read only for libraries with an R.txt; writeLibraryRs skips any library
        // that lacks package.txt.
        if (manifest != null && libraryRTxt.containsKey(name)) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find()) Files.writeString(resOut.resolve("package.txt"), m.group(1));
        }
        // An AAR without resources adds no -S directory.
        if (res.isEmpty()) return;
        Map<String, String> macros = new HashMap<>();
        // Matches a definition such as <macro name="m">@string/a</macro> together with its
        // trailing whitespace.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        for (Map.Entry<String, byte[]> e : res.entrySet()) {
            Matcher m = macro.matcher(new String(e.getValue(), StandardCharsets.UTF_8));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
        for (Map.Entry<String, byte[]> e : res.entrySet()) {
            byte[] data = e.getValue();
            if (e.getKey().endsWith(".xml")) {
                String text = new String(data, StandardCharsets.UTF_8);
                // Definitions are removed, then each "@macro/m" is replaced by its value text, so
                // "@macro/m" becomes "@string/a".
                text = macro.matcher(text).replaceAll("");
                for (Map.Entry<String, String> mac : macros.entrySet()) {
                    text = text.replace("@macro/" + mac.getKey(), mac.getValue());
                }
                if (e.getKey().startsWith("res/values")) {
                    // <id name="x"/> becomes <item type="id" name="x"/>.
                    text = text.replaceAll("<id (name=\"[^\"]+\")\\s*/>", "<item type=\"id\" $1/>");
                    // Only dimens whose value ends in '%' change, e.g. <dimen name="w">50%</dimen>
                    // becomes <item type="dimen" name="w">50%</item>.
                    text = text.replaceAll("<dimen (name=\"[^\"]+\")>([^<]*%)</dimen>", "<item type=\"dimen\" $1>$2</item>");
                    // Attributes named android:... lose their format, e.g. <attr
                    // name="android:textSize" format="dimension"/> becomes <attr
                    // name="android:textSize"/>; quoteReplacement keeps any '$' or '\' in the
                    // matched text from being read as group references.
                    text = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(text)
                            .replaceAll(m -> Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                } else {
                    // Outside values, plain @id/ references become @+id/, so aapt creates an id
                    // that is only referenced.
                    text = text.replace("=\"@id/", "=\"@+id/");
                }
                // Files that are not XML are written byte for byte.
                data = text.getBytes(StandardCharsets.UTF_8);
            }
            Path out = resOut.resolve(e.getKey());
            Files.createDirectories(out.getParent());
            Files.write(out, data);
        }
        resDirs.add(resOut.resolve("res"));
    }

    static void unpackJar(InputStream in, Path out) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                String n = e.getName();
                // Keeps the classes plus META-INF/services entries and .kotlin_module files; all
                // other META-INF entries and module-info.class are dropped.
                if (e.isDirectory() || n.endsWith("module-info.class")
                        || (n.startsWith("META-INF/") && !n.startsWith("META-INF/services/") && !n.endsWith(".kotlin_module"))) continue;
                Path file = out.resolve(n);
                Files.createDirectories(file.getParent());
                // Copying from the ZipInputStream reads only the current entry's bytes;
                // REPLACE_EXISTING lets a later AAR, or a later run, overwrite the same class
                // file.
                Files.copy(jar, file, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Runs aapt on the app's resources and the AARs', against framework-res and the newer attrs. */
    static void link(String frameworkRes, List<Path> resDirs) throws Exception {
        Path extra = target.resolve("android-extra");
        deleteTree(extra);
        Files.createDirectories(extra.resolve("res/values"));
        Files.writeString(extra.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(extra.resolve("res/values/attrs.xml"), "<resources>\n"
                + "  <attr name=\"lStar\" format=\"float\"/>\n"
                + "  <attr name=\"windowOptOutEdgeToEdgeEnforcement\" format=\"boolean\"/>\n"
                + "  <public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n"
                + "  <public type=\"attr\" name=\"windowOptOutEdgeToEdgeEnforcement\" id=\"0x0101069a\"/>\n"
                + "</resources>\n");
        // Builds a small package named android that declares two attributes with fixed public ids;
        // it is passed to the main link as a second -I, so references to these two android
        // attributes resolve.
        run("aapt", "package", "-f", "-x", "-M", extra.resolve("AndroidManifest.xml").toString(),
                "-S", extra.resolve("res").toString(), "-F", target.resolve("android-extra.apk").toString());

        Path gen = target.resolve("generated-sources/aapt");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path symbols = target.resolve("aapt-symbols");
        Files.createDirectories(symbols);
        // -m writes R sources into package folders under -J, and --auto-add-overlay lets later -S
        // directories add resources the earlier ones lack. aapt takes the first match among -S
        // directories, so the app's res wins, then the AARs in name order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--max-res-version", "30", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-I", target.resolve("android-extra.apk").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.exists(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // The text symbols go to aapt-symbols/R.txt for writeLibraryRs, and --extra-packages has
        // aapt write one more R class with the same ids.
        cmd.addAll(List.of("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", symbols.toString(), "--extra-packages", "com.lorvivik.connexoon"));
        run(cmd.toArray(new String[0]));
    }

    /** Library code reads its own R class: each gets its R.txt's names with the app's final values. */
    static void writeLibraryRs(Map<String, Path> libraryRTxt) throws IOException {
        Map<String, String> appValues = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("aapt-symbols/R.txt"))) {
            String[] p = line.split(" ", 4);
            // A line such as "int id title 0x7f0b0001" stores "id title" → "0x7f0b0001"; the split
            // limit of 4 keeps a styleable array like "{ 0x7f..., 0x7f... }" whole.
            if (p.length == 4) appValues.put(p[1] + " " + p[2], p[3]);
        }
        Map<String, Map<String, List<String>>> byPackage = new TreeMap<>();
        for (Map.Entry<String, Path> e : libraryRTxt.entrySet()) {
            Path pkgFile = e.getValue().resolveSibling("package.txt");
            if (!Files.exists(pkgFile)) continue;
            String pkg = Files.readString(pkgFile).trim();
            // Libraries that declare either of these packages get no R class here; one of them is
            // already named to aapt by --extra-packages.
            if (pkg.equals("com.lorvivik.connexoon_terrace") || pkg.equals("com.lorvivik.connexoon")) continue;
            // Libraries sharing a package are merged into one R class.
            Map<String, List<String>> types = byPackage.computeIfAbsent(pkg, k -> new TreeMap<>());
            Set<String> seen = new HashSet<>();
            for (String line : Files.readAllLines(e.getValue())) {
                String[] p = line.split(" ", 4);
                // Lines with fewer than four fields and repeated type and name pairs within one
                // R.txt are skipped.
                if (p.length < 4 || !seen.add(p[1] + " " + p[2])) continue;
                String value = appValues.get(p[1] + " " + p[2]);
                // Names that the app's link did not produce are left out, instead of writing the
                // library's own value.
                if (value == null) continue;
                types.computeIfAbsent(p[1], k -> new ArrayList<>())
                        .add("        public static final " + p[0] + " " + p[2] + " = " + value + ";");
            }
        }
        Path gen = target.resolve("generated-sources/aapt");
        for (Map.Entry<String, Map<String, List<String>>> e : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> type : e.getValue().entrySet()) {
                sb.append("    public static final class ").append(type.getKey()).append(" {\n");
                // Identical lines from different libraries of the same package are written once,
                // in first-seen order.
                new LinkedHashSet<>(type.getValue()).forEach(l -> sb.append(l).append('\n'));
                sb.append("    }\n");
            }
            sb.append("}\n");
            // Lands beside aapt's own output, in the directory that link cleared first.
            Path out = gen.resolve(e.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
    }

    static void run(String... cmd) throws Exception {
        // stderr is merged into stdout and read to the end before waitFor, so the process cannot
        // block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            // The message names only the first two words, e.g. "aapt package failed"; the full
            // output has already been printed.
            throw new IllegalStateException(cmd[0] + " " + cmd[1] + " failed");
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every child path before its directory, so each directory is empty
            // by the time it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
