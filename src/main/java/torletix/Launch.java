package torletix;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class Launch {

    /**
     * This is null until createFilesLocal sets it.
     */
    public static String runPath;


    //Start of execution
    public static void main(String[] args) {
        System.out.println("version-1.1");

        //create local files to store settings and logs
        createFilesLocal();

        //stop previous instance of execting jar
   stopExecutingJar();


        // Shared builds its file path from runPath when the class first loads, so createFilesLocal
        // must run before this first use or the path would start with "null".
        try {
            //put default home view
            Shared.put("ui", "1");
            Shared.put("exit", "0");

        } catch (IOException error) {
            System.out.println("error is" + error);

        }


        //check if the app is present in login items, add it if not
        checkAutoStartPresent("/Applications" + File.separator, "Torletix.app");


        //last step to call start executor jar
        startExecutorJar("Torletix.jar");

    }


    //method to create files needed for storing app settings,log on mac
    static void createFilesLocal() {
        //main folder path for created apps
        String appSupportDir = System.getProperty("user.home") + "/Library/Application Support/Torletix/";
        File directory = new File(appSupportDir);


        //create if path not exists
        if (!directory.exists()) {
            boolean created = directory.mkdirs(); // mkdirs() creates the directory and any necessary parent directories

            if (created) {
                System.out.println("Directory created: " + appSupportDir);
            } else {
                System.out.println("Failed to create directory: " + appSupportDir);
            }
        } else {
            System.out.println("Directory already exists: " + appSupportDir);
        }
        // This is set even when mkdirs failed, so later file access can still fail.
        runPath = directory.getAbsolutePath();
    }


    private static class MyHelper {

        private void showMessageDialog(String txt) {

            JOptionPane.showMessageDialog(null, txt);
        }
    }

    //stop executing jar before strating new one
    static void stopExecutingJar() {
        try {
            String[] cmd = {"sh", "-c", "ps -ax |grep Torletix"};
            Process proc = Runtime.getRuntime().exec(cmd);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = "";
            while ((line = stdInput.readLine()) != null) {

                // ps right-aligns the PID with leading spaces. Without the trim, split would yield
                // an empty first element instead of the PID.
                line = line.trim();
                String[] columns = line.split("\\s+");


                // first column of a ps line is the process id
                for (String column : columns) {
                    // The grep process itself never matches here, because its own line has no
                    // "Torletix.jar" column.
                    if (column.contains("Torletix.jar")) {
                        String[] killCmd = {"kill", "-9", columns[0]};
                        // The kill is not awaited, so the old process may still be exiting when
                        // the new one is started.
                        Runtime.getRuntime().exec(killCmd);
                    }
                }
            }// end while
            stdInput.close();
        } catch (IOException e) {
            System.out.println("Task listing failed");
            e.printStackTrace();
        }


    }


    // Start the launch script located next to this jar
    static void startExecutorJar(String fileName) {
        try {
            try {

                File targetFile = new File(System.getProperty("user.dir"), "/app.icns");
                String icon = targetFile.getAbsolutePath();


                  System.out.println(runPath);

              // The launcher script is looked up in the directory that holds this jar, not in the
              // working directory.
              String jarPath =  Launch.class.getProtectionDomain().getCodeSource().getLocation().getPath();
                File jarFile = new File(jarPath);
                String jarDir = jarFile.getParentFile().getAbsolutePath();

                System.out.println(jarDir);


                List<String> command = new ArrayList<>();
        
                command.add("bash");
            command.add(jarDir+File.separator+"launch.sh");

                System.out.println(command);

                System.out.println(command);


                ProcessBuilder builder = new ProcessBuilder(command);

                // The script runs detached. Its exit code and output are never read.
                builder.start();
            } catch (Exception e) {
                System.out.println("starting jar failed");
                System.out.println("Executer threw a Exception : " + e);
                e.printStackTrace();
            }
        } finally {
        } // end try/catch
    }



    //check for autostart present
    public static void checkAutoStartPresent(String path, String fileName){
        // With the arguments from main this gives "/Applications//Torletix.app".
        String fileLocation = path+"/"+fileName;
        boolean present = false;
        String[] cmd =  {"/usr/bin/osascript", "-e", "tell application \"System Events\" to exists login item \"Torletix\""};
        try {
            Process process = new ProcessBuilder(cmd).start();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only the exact output "true" counts as present. If osascript cannot be run,
                    // the item is treated as absent.
                    if (line.equals("true")) {
                        present = true;

                    }
                }
            }//end try

        }//end try
        catch (IOException e) {
            e.printStackTrace();
        }

        //if not present then create
        if(!present){
            // The path is placed inside an AppleScript string literal, so it must not contain a
            // double quote.
            String[] addCmd = {"/usr/bin/osascript", "-e",
                    "tell application \"System Events\" to make login item at end with properties {path:\""
                            + fileLocation + "\", hidden:false}"};

            try {

                Runtime.getRuntime().exec(addCmd);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }//end if

    }// end method





}
