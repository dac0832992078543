/*
 * Copies the code and resources out of each listed AAR onto disk. main opens each archive once and
 * sorts its entries: inner jars go to unjar, which streams each of their files into the classes
 * folder, and resource files go straight to copy. copy is the only writer; it makes parent folders
 * first and overwrites any file already there.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: Maven puts no AAR on a class path. For each AAR among the dependency files, this
 * unpacks its classes.jar and libs/*.jar into the classes folder, and its res/ folder into
 * resDir/artifact-version for aapt.
 * Arguments: classesDir resDir dependencyFiles (joined by the path separator).
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[0]);
        Path res = Path.of(args[1]);
        for (String file : args[2].split(File.pathSeparator)) {
            if (!file.endsWith(".aar")) {
                continue;
            }
            // Only a trailing .aar is dropped, so core-1.2.aar with entry res/values/v.xml lands
            // at resDir/core-1.2/res/values/v.xml.
            String name = Path.of(file).getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile aar = new ZipFile(file)) {
                for (ZipEntry entry : aar.stream().toList()) {
                    String entryName = entry.getName();
                    // The pattern matches only jars sitting directly under libs/, so libs/x/y.jar
                    // is skipped.
                    if (entryName.equals("classes.jar") || entryName.matches("libs/[^/]+\\.jar")) {
                        // Inner jars from every AAR share one folder, so a class found in two of
                        // them is taken from the one copied last.
                        unjar(aar.getInputStream(entry), classes);
                    } else if (entryName.startsWith("res/") && !entry.isDirectory()) {
                        copy(aar.getInputStream(entry), res.resolve(name).resolve(entryName));
                    }
                }
            }
        }
    }

    private static void unjar(InputStream in, Path dir) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    // Files.copy reads only to the end of the current entry, so the loop then goes
                    // on to the next entry.
                    copy(jar, dir.resolve(entry.getName()));
                }
            }
        }
    }

    private static void copy(InputStream in, Path target) throws IOException {
        Files.createDirectories(target.getParent());
        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
    }
}
