// Build step run by Maven (exec:exec) before compiling: the part of the Android build that Maven lacks.
// Unpacks each AAR (classes into target/classes or target/test-classes), runs Debian's aapt v1 over the
// app's and the AARs' resources (R for the app, the resource apk Robolectric reads), writes R for each
// AAR package from its R.txt and the debug BuildConfig, and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * main reads key=value arguments and clears its earlier output. It then walks the main AARs and
 * then the test AARs in argument order, unpacking each, copying its classes and assets, and
 * collecting its resource folder and either its R.txt or its package name. Only after every AAR is
 * gathered does it run aapt once over all resource folders, because the merged R.txt that aapt
 * writes supplies the values writeLibraryRs puts into each library R. base and target are set by
 * main and read only there; the helpers take their paths as arguments.
 */
public class AndroidPrep {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        // Each argument is split at its first '=', so a value may itself contain '='; an argument
        // without '=' makes substring throw. For example "aars.main=/x/a.aar:/x/b.aar" gives the
        // key aars.main.
        for (String s : args) {
            int i = s.indexOf('=');
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        base = Paths.get(a.get("base")).toAbsolutePath();
        target = base.resolve("target");
        Path aarDir = target.resolve("aars");
        // Clearing the unpack folder keeps files from an earlier run out of the res folders that
        // are later handed to aapt.
        deleteTree(aarDir);
        List<Path> resDirs = new ArrayList<>();
        List<String> extraPackages = new ArrayList<>();
        Map<String, List<Path>> libRtxt = new LinkedHashMap<>();
        Path assets = target.resolve("merged-assets");
        deleteTree(assets);
        Files.createDirectories(assets);
        // The app's assets go in first. copyTree never overwrites, so an app asset wins over an
        // AAR asset at the same path, and an earlier AAR's asset wins over a later one's.
        copyTree(base.resolve("src/main/assets"), assets);
        for (String scope : new String[]{"main", "test"}) {
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            Files.createDirectories(classes);
            int n = 0;
            for (String p : split(a.get("aars." + scope))) {
                Path aar = Paths.get(p);
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                // The two-digit counter keeps AARs with the same file name apart and keeps their
                // order, e.g. the third main AAR core.aar unpacks to aars/main/03-core.
                Path dir = aarDir.resolve(scope).resolve(String.format("%02d-%s", ++n, name));
                unzip(aar, dir);
                Path jar = dir.resolve("classes.jar");
                // Main AAR classes go to target/classes and test AAR classes to test-classes.
                // Because unzipClasses replaces existing files, a class in a later jar overwrites
                // the same class from an earlier one.
                if (Files.exists(jar)) unzipClasses(jar, classes);
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path j : ds) unzipClasses(j, classes);
                }
                String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                Path res = dir.resolve("res");
                // A res folder that exists but is empty counts as having no resources.
                boolean hasRes = Files.isDirectory(res) && Files.list(res).findAny().isPresent();
                if (hasRes) {
                    fixIds(res);
                    resDirs.add(res);
                }
                copyTree(dir.resolve("assets"), assets);
                Path rtxt = dir.resolve("R.txt");
                // Without a manifest package no R is made for this AAR, but its classes, resources
                // and assets have already been taken.
                if (pkg == null) continue;
                // A package with a non-empty R.txt gets its R from writeLibraryRs, and several
                // AARs with one package share a list. A package that has resources but no R.txt is
                // left to aapt through --extra-packages.
                if (Files.exists(rtxt) && Files.size(rtxt) > 0) libRtxt.computeIfAbsent(pkg, k -> new ArrayList<>()).add(rtxt);
                else if (hasRes) extraPackages.add(pkg);
            }
        }
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        String appPkg = manifestPackage(manifest);
        Path rOut = target.resolve("generated-sources/r");
        deleteTree(rOut);
        Files.createDirectories(rOut);
        Path symbols = target.resolve("aapt-symbols");
        Files.createDirectories(symbols);
        // -m with -J writes the app R into package folders under generated-sources/r.
        // --output-text-symbols writes the merged R.txt read below, and -F writes resources.ap_,
        // which the Robolectric config points to.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rOut.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", symbols.toString(), "-A", assets.toString()));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (!extraPackages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", extraPackages)));
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes to this process's console. A non-zero exit stops the run before any
        // library R or BuildConfig is written.
        if (pr.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeLibraryRs(symbols.resolve("R.txt"), libRtxt, rOut, appPkg);
        // appPkg comes from src/main/AndroidManifest.xml and must not be null here; a manifest
        // without a package attribute fails with a NullPointerException.
        Path bc = rOut.resolve(appPkg.replace('.', '/')).resolve("BuildConfig.java");
        Files.writeString(bc, "package " + appPkg + ";\n\npublic final class BuildConfig {\n    public static final boolean DEBUG = true;\n}\n");
        // Robolectric looks up com/android/tools/test_config.properties on the test classpath to
        // find the manifest, resource apk, assets and R package.
        Path cfg = target.resolve("generated-test-resources/robolectric/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_merged_assets=" + assets + "\nandroid_custom_package=" + appPkg + "\n");
    }

    static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        // An unset Maven property arrives as the literal "${...}" text and is treated like an
        // empty list.
        if (s == null || s.isBlank() || s.startsWith("${")) return out;
        for (String p : s.split(File.pathSeparator)) if (!p.isBlank()) out.add(p.trim());
        return out;
    }

    static String manifestPackage(Path m) throws IOException {
        if (!Files.exists(m)) return null;
        // Takes the first package="..." in the raw manifest text, allowing spaces around the '='.
        Matcher mt = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(m));
        return mt.find() ? mt.group(1) : null;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                Path out = dir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // The jar manifest and module-info are skipped, so these entries from the many
                // jars are never copied into the shared classes folder.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
                Path out = classes.resolve(n).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // aapt v1 does not know the aapt2 tag <id name="x"/> used by some AndroidX values files.
    static void fixIds(Path res) throws IOException {
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
            for (Path d : dirs) try (DirectoryStream<Path> files = Files.newDirectoryStream(d, "*.xml")) {
                for (Path f : files) {
                    String s = Files.readString(f);
                    // Only XML files in values* folders are touched, and a file is rewritten only
                    // if it changed; e.g. <id name="foo"/> becomes <item type="id" name="foo"/>.
                    String t = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    if (!t.equals(s)) Files.writeString(f, t);
                }
            }
        }
    }

    // R for a library package: the symbols of its R.txt with the values of the merged R.txt.
    static void writeLibraryRs(Path merged, Map<String, List<Path>> libs, Path rOut, String appPkg) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String l : Files.readAllLines(merged)) {
            // A line such as "int id title 0x7f0a0001" is keyed by "id title". The limit of 4
            // keeps an int[] value with spaces whole in the last part.
            String[] p = l.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], l);
        }
        for (Map.Entry<String, List<Path>> lib : libs.entrySet()) {
            // The app package is skipped because aapt has already written its R.
            if (lib.getKey().equals(appPkg)) continue;
            // The TreeMap sorts the inner classes by resource type, so the generated source comes
            // out in the same order on every run.
            Map<String, StringBuilder> types = new TreeMap<>();
            Set<String> seen = new HashSet<>();
            for (Path rtxt : lib.getValue()) for (String l : Files.readAllLines(rtxt)) {
                String[] p = l.split(" ", 4);
                // A symbol listed by several R.txt files of one package is written once. A symbol
                // missing from the merged file is dropped.
                if (p.length < 4 || !seen.add(p[1] + " " + p[2])) continue;
                String m = values.get(p[1] + " " + p[2]);
                if (m == null) continue;
                String[] v = m.split(" ", 4);
                // Styleable arrays are recomposed from the merged value, e.g. "{ 0x7f010001,
                // 0x7f010002 }" becomes "{0x7f010001, 0x7f010002}".
                String val = v[0].equals("int[]") ? "{" + v[3].replaceAll("[{}]", "").trim() + "}" : v[3];
                // Fields take their type and value from the merged line and are not final.
                types.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("    public static ").append(v[0]).append(' ').append(p[2]).append(" = ").append(val).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet())
                src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            src.append("}\n");
            Path f = rOut.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, src.toString(), StandardCharsets.UTF_8);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (var w = Files.walk(from)) {
            for (Path p : (Iterable<Path>) w::iterator) {
                // The relative path is resolved as a string, so the source and target trees need
                // not share a Path type.
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else if (!Files.exists(out)) Files.copy(p, out);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var w = Files.walk(p)) {
            // Reverse path order deletes files before the folders holding them. Results of delete
            // are ignored.
            w.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
