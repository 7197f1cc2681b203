/*
 * Keeps app settings as key/value pairs in local.properties under Launch.runPath, through one
 * shared Properties object. put reloads the file, sets one key and rewrites the whole file; get
 * reloads it and looks the key up. Loading adds to the object without clearing it, so earlier keys
 * stay visible.
 */
package torletix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Shared {

    private static String errorlog = "Shared Launch";

    public static Properties props;

    static {
        props = new Properties();
    }


    /**
     * Read once when the class loads, so Launch.createFilesLocal must set runPath first; otherwise
     * the path starts with "null".
     */
    static String path = Launch.runPath+File.separator;

    public static void put(String key, String value)
            throws FileNotFoundException, IOException {

        try (FileInputStream in = new FileInputStream(path + "local.properties")) {
            // On first run the file is absent; the error is only logged and the new key is still
            // stored.
            props.load(in);
        } catch (IOException e) {
            System.out.println(errorlog + "1:- " + e.toString());
        }
        props.setProperty(key, value);

        try {
            store();
        } catch (FileNotFoundException e) {
            System.out.println(errorlog + "2:- " + e.toString());
        }
    }


    public static String get(String key) {

        FileInputStream in = null;
        try {
            in = new FileInputStream(path
                    + "local.properties");
        } catch (FileNotFoundException e) {

            System.out.println(errorlog + "3:- " + e.toString());
        }

        if (in != null) {
            try {
                props.load(in);
            } catch (IOException e) {
                System.out.println(errorlog + "4:- " + e.toString());
            }
            try {
                in.close();
            } catch (IOException e) {
                System.out.println(errorlog + "5:- " + e.toString());
            }
        }
        // Returns null for a key never put.
        return props.getProperty(key);
    }

    private static void store() throws FileNotFoundException, IOException {
        FileOutputStream out = new FileOutputStream(path
                + "local.properties");

        props.store(out, null);
        out.close();
    }


}
