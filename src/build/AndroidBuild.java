/*
 * Prepares a Maven-built Android project for compiling and testing. The AAR lists written into
 * target are read first, and each AAR is unpacked once under target/aar. Its classes go to
 * target/classes or target/test-classes, while its res directory and manifest package feed a
 * single aapt package call. aapt writes R sources for the app and every library package, an R.txt
 * symbol file and a resource archive. Their paths then go into the properties file that
 * Robolectric reads from the test class path.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven before compiling: unpacks the AARs Maven resolved, puts their classes
 * on the class path, links the resources with aapt and writes the R classes and Robolectric's
 * test config. JDK only. Arguments: project dir, framework-res.apk.
 */
public class AndroidBuild {

    /**
     * args[0] is the project directory and args[1] the framework resource APK given to aapt as -I.
     * A missing argument throws ArrayIndexOutOfBoundsException before anything is written.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        List<Path> mainAars = readList(target.resolve("aars-main.txt"));
        List<Path> testAars = readList(target.resolve("aars-test.txt"));
        // An AAR on both lists is handled only as a main dependency, so its classes are not copied
        // a second time into test-classes.
        testAars.removeAll(mainAars);
        Files.createDirectories(target.resolve("tmp"));

        List<String> resDirs = new ArrayList<>();
        // The LinkedHashSet drops duplicate package names and keeps first-seen order, so
        // --extra-packages names each package once.
        Set<String> packages = new LinkedHashSet<>();
        for (Path aar : mainAars) {
            Path dir = unpack(aar, target.resolve("aar"), target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (pkg != null) packages.add(pkg);
        }
        // Test-only AARs add classes but no resource directories or R classes.
        for (Path aar : testAars) unpack(aar, target.resolve("aar"), target.resolve("test-classes"));

        Path gen = target.resolve("generated-sources/r");
        Path symbols = target.resolve("r-txt");
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        Path apk = target.resolve("resources.ap_");
        // -m makes aapt create package directories under -J, -f overwrites existing output, and
        // --auto-add-overlay lets the library -S directories add resources that the app's own res
        // lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) { cmd.add("-S"); cmd.add(res); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // The app's own package already gets its R class from its manifest, so it is kept out of
        // the extra packages.
        packages.remove("com.pelmeren.marketplace");
        // Packages are joined with ':'. For example, libraries a.b and c.d give --extra-packages
        // a.b:c.d, and aapt writes an R class for each.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", symbols.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt prints to this process's console through inheritIO, and a nonzero exit stops the
        // build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The file lives under test-classes so that it is on the test class path. The assets path
        // is written even when that directory does not exist.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_resources=" + base.resolve("src/main/res") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.pelmeren.marketplace\n");
    }

    /**
     * Each list holds paths joined with the platform path separator. A missing file gives an empty
     * list, and blank pieces are skipped, so a trailing separator or newline adds nothing.
     */
    static List<Path> readList(Path file) throws IOException {
        List<Path> list = new ArrayList<>();
        if (!Files.exists(file)) return list;
        for (String s : Files.readString(file).trim().split(File.pathSeparator))
            if (!s.isBlank()) list.add(Paths.get(s.trim()));
        return list;
    }

    /** Unpacks an AAR once, patches its resources for aapt v1 and copies its classes to classesDir. */
    static Path unpack(Path aar, Path aarRoot, Path classesDir) throws IOException {
        // The AAR file name without .aar names its directory, so two AARs with the same file name
        // share one directory.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = aarRoot.resolve(name);
        // The marker is kept per class directory, and it is created only at the end. An
        // interrupted run therefore unzips and patches the whole AAR again.
        Path done = dir.resolve(".done-" + classesDir.getFileName());
        if (Files.exists(done)) return dir;
        unzip(aar, dir);
        Path res = dir.resolve("res");
        if (Files.isDirectory(res)) {
            try (var files = Files.walk(res)) {
                // Every XML file under res is patched in place before aapt reads it.
                for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) patch(f);
            }
        }
        Files.createDirectories(classesDir);
        Path classes = dir.resolve("classes.jar");
        if (Files.exists(classes)) unzip(classes, classesDir);
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (var jars = Files.list(libs)) {
                for (Path jar : (Iterable<Path>) jars.filter(j -> j.toString().endsWith(".jar"))::iterator) unzip(jar, classesDir);
            }
        }
        Files.createFile(done);
        return dir;
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Directory entries are skipped because parent directories are created for each
                // file. Module descriptors and META-INF signature and manifest files are dropped,
                // so none of them end up in the shared class directory.
                if (e.isDirectory() || n.equals("module-info.class") || n.endsWith("module-info.class")
                        || n.matches("META-INF/.*\\.(SF|RSA|DSA|MF)")) continue;
                Path out = into.resolve(n).normalize();
                // An entry whose normalized path leaves the target directory, such as ../x, is not
                // written.
                if (!out.startsWith(into)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Captures the name of a self-closing <id name="x"/>, which patch rewrites as <item type="id"
     * name="x"/>.
     */
    static final Pattern ID_DECL = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches a whole <attr> tag whose name starts with android:, up to the first '>'.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr [^>]*name=\"android:[^>]*>");

    /** Rewrites the three things aapt v1 rejects in newer AARs. */
    static void patch(Path xml) throws IOException {
        String s = Files.readString(xml, StandardCharsets.UTF_8);
        String t;
        // Only values* directories get the id and attr rewrites; every other XML file gets the @id
        // reference rewrite.
        if (xml.getParent().getFileName().toString().startsWith("values")) {
            t = ID_DECL.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
            // For example, <attr name="android:textSize" format="dimension"/> loses the format
            // attribute and its leading spaces. quoteReplacement keeps any '$' or '\' in the tag
            // literal.
            t = ANDROID_ATTR.matcher(t).replaceAll(m -> Matcher.quoteReplacement(m.group().replaceAll("\\s*format=\"[^\"]*\"", "")));
        } else {
            // Every "@id/ reference becomes "@+id/, which declares the id where it is used.
            t = s.replace("\"@id/", "\"@+id/");
        }
        // A file is written back only when a rewrite changed it.
        if (!t.equals(s)) Files.writeString(xml, t, StandardCharsets.UTF_8);
    }

    /**
     * Returns the first package="..." value found in the manifest text, or null when the file or
     * the attribute is missing.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }
}
