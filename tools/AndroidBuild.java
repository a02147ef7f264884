/*
 * Runs as one pass. main walks target/aar, extracts any AAR not already extracted, and runs aapt
 * once over the app's resources and every library's res folder. It then passes aapt's R.txt to the
 * R class writer and writes the Robolectric config. All paths hang off the relative TARGET, so the
 * working directory decides where everything lands. Only extraction, jar copying and resource
 * rewriting are skipped for an AAR whose folder already exists; aapt, the R classes and the config
 * are redone every run. symbols and writeLibraryRClasses both key entries as "type name", which is
 * how aapt's ids are joined to each library's own list of names.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android half of the Maven build, run from the project root by exec-maven-plugin after
 * the AARs are copied to target/aar:
 * 1. unzips each AAR to target/aars/NAME and its classes.jar and libs/*.jar into target/classes,
 *    which is on the compile and test class paths;
 * 2. rewrites the three forms of the libraries' resources that aapt 1 rejects;
 * 3. compiles the app's and the libraries' resources with one aapt run into target/resources.ap_;
 * 4. writes each library's R class, with the names its R.txt lists and aapt's ids, to
 *    target/generated-sources/aar-r (the app's own R is src/main/java's R.java);
 * 5. writes com/android/tools/test_config.properties, through which Robolectric finds the app.
 */
public class AndroidBuild {
    static final Path TARGET = Path.of("target");
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        List<Path> aars = new ArrayList<>();
        try (Stream<Path> s = Files.list(TARGET.resolve("aar"))) {
            // Sorting by file name keeps the order of the later -S arguments, and so aapt's input,
            // the same from run to run.
            s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
        }
        List<Path> dirs = new ArrayList<>();
        for (Path aar : aars) {
            // For example, target/aar/foo-1.0.aar becomes target/aars/foo-1.0; only a trailing
            // .aar is removed.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = TARGET.resolve("aars").resolve(name);
            // An existing folder counts as already extracted and rewritten, so a partial or stale
            // one is reused as it stands until it is deleted.
            if (!Files.exists(dir)) {
                unzip(aar, dir, true);
                // Jars are unpacked with all set to false, so no jar's MANIFEST.MF is copied; any
                // other entry of the same name from a later jar replaces the earlier one.
                for (Path jar : jars(dir)) unzip(jar, TARGET.resolve("classes"), false);
                rewriteResources(dir.resolve("res"));
            }
            dirs.add(dir);
        }
        Path aaptOut = TARGET.resolve("aapt");
        Files.createDirectories(aaptOut);
        // -f overwrites earlier output, and --auto-add-overlay lets the library folders add
        // resources that src/main/res does not define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "src/main/res"));
        for (Path dir : dirs) {
            if (Files.isDirectory(dir.resolve("res"))) {
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
        }
        // -J and --output-text-symbols both point at target/aapt, where aapt writes R.txt, the
        // file read by symbols below.
        cmd.addAll(List.of("-J", aaptOut.toString(), "--output-text-symbols", aaptOut.toString(),
                "-F", TARGET.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build console; a nonzero exit stops the build
        // before any R class or config is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        writeLibraryRClasses(dirs, symbols(aaptOut.resolve("R.txt")));

        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths keep the properties valid whichever directory the tests run from.
        Path root = Path.of("").toAbsolutePath();
        Files.writeString(config,
                "android_merged_manifest=" + root.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + root.resolve(TARGET.resolve("resources.ap_")) + "\n"
                + "android_custom_package=com.example.employee_hrms\n");
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    static void unzip(Path zip, Path dest, boolean all) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || (!all && e.getName().equals("META-INF/MANIFEST.MF"))) continue;
                // After normalize, an entry such as ../x resolves outside dest, fails startsWith
                // and is skipped instead of written.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                // Parent folders are created for each entry because directory entries are skipped
                // and may not come first.
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Matches both <id name="row"/> and <id name="row"></id>, captures the name and lets the
     * replacement write <item type="id" name="row"/>.
     */
    static final Pattern ID = Pattern.compile("<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * Matches a whole opening attr tag whose name begins with android:, up to its first >.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>");

    /** aapt 1 rejects <id name/>, formats on android: attributes and forward @id/ references. */
    static void rewriteResources(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        for (Path file : files) {
            // The rewrite is chosen by the folder name's prefix, so qualified folders such as
            // values-v21 or layout-land are included.
            String folder = file.getParent().getFileName().toString();
            String text = Files.readString(file, StandardCharsets.UTF_8);
            String out = text;
            if (folder.startsWith("values")) {
                out = ID.matcher(out).replaceAll("<item type=\"id\" name=\"$1\"/>");
                Matcher m = ATTR.matcher(out);
                StringBuilder sb = new StringBuilder();
                // format is stripped only inside the matched tags, so attrs outside android: keep
                // theirs; quoteReplacement stops any $ or \ in the tag from being read as a group
                // reference.
                while (m.find()) {
                    m.appendReplacement(sb, Matcher.quoteReplacement(
                            m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                }
                m.appendTail(sb);
                out = sb.toString();
            } else if (folder.startsWith("layout")) {
                // Each quoted @id/ becomes @+id/, which declares the id where it is used; values
                // already written as @+id/ are not matched because @+ follows the quote.
                out = out.replace("\"@id/", "\"@+id/");
            }
            // Files that were not changed are left unwritten.
            if (!out.equals(text)) Files.writeString(file, out, StandardCharsets.UTF_8);
        }
    }

    /** "type name" -> the rest of aapt's R.txt line: "int 0x7f..." or "int[] { ... }". */
    static Map<String, String[]> symbols(Path rTxt) throws IOException {
        Map<String, String[]> map = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // The limit of 4 keeps an int[] list, with its inner spaces, in one last field; e.g.
            // "int id row 0x7f..." maps "id row" to {int, 0x7f...}. Shorter lines are skipped, and
            // a repeated key keeps the last line.
            String[] p = line.split(" ", 4);
            if (p.length == 4) map.put(p[1] + " " + p[2], new String[] {p[0], p[3]});
        }
        return map;
    }

    static void writeLibraryRClasses(List<Path> dirs, Map<String, String[]> symbols)
            throws IOException {
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        // Sorted maps and sets fix the order of packages, types and names in the output; AARs
        // sharing a package are merged into one R class.
        Map<String, Map<String, TreeSet<String>>> packages = new TreeMap<>();
        for (Path dir : dirs) {
            Path rTxt = dir.resolve("R.txt");
            // A library with no R.txt, or an empty one, gets no R class.
            if (!Files.exists(rTxt) || Files.size(rTxt) == 0) continue;
            Matcher m = pkg.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (!m.find()) continue;
            Map<String, TreeSet<String>> types = packages.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(rTxt)) {
                String[] p = line.split(" ", 4);
                // The library's R.txt supplies only which names it has; their ids come from aapt's
                // symbols.
                if (p.length == 4) types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
            }
        }
        Path out = TARGET.resolve("generated-sources/aar-r");
        for (Map.Entry<String, Map<String, TreeSet<String>>> e : packages.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> type : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String name : type.getValue()) {
                    String[] s = symbols.get(type.getKey() + " " + name);
                    // Names that aapt's R.txt lacks are left out of the class.
                    if (s == null) continue;
                    sb.append("    public static ").append(s[0]).append(' ').append(name).append(" = ")
                            .append(s[1]).append(";\n");
                }
                sb.append("  }\n");
            }
            // For example, package com.foo.bar is written to
            // target/generated-sources/aar-r/com/foo/bar/R.java, overwriting any earlier file.
            Path file = out.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.append("}\n").toString());
        }
    }
}
