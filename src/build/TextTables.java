import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Build step: turns each UTF-8 text table SRC/name.txt (line i is entry i; "\n" stands for a
 * line break) into OUT/name.dat, the format ResourceLoader.readStringTable reads: an int count,
 * then each entry as writeUTF.
 *
 * Use: java TextTables.java SRC OUT
 */
public class TextTables {
    public static void main(String[] args) throws IOException {
        File out = new File(args[1]);
        out.mkdirs();
        for (File txt : new File(args[0]).listFiles((dir, name) -> name.endsWith(".txt"))) {
            List<String> lines = Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8);
            String name = txt.getName().replace(".txt", ".dat");
            try (DataOutputStream dat = new DataOutputStream(new FileOutputStream(new File(out, name)))) {
                dat.writeInt(lines.size());
                for (String line : lines) {
                    dat.writeUTF(line.replace("\\n", "\n"));
                }
            }
        }
    }
}
