/*
 * Tests that Launch and Shared work against a private home folder: creating the settings folder,
 * saving and reading settings, starting and stopping the executor process, main writing defaults
 * and restarting the executor, and adding a login item. Tests share the settings folder,
 * Launch.runPath and the system process list, where executors are found by "Torletix.jar" in their
 * command line. The launcher does not wait for processes or helper commands to finish, so tests
 * poll with await. The class setup must run createFilesLocal before Shared loads, and teardown
 * clears out any executors left behind.
 */
package torletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Surefire points user.home and HOME at target/test-home.
public class LaunchTest {

    /**
     * Tests compare Launch.runPath with this folder's absolute path, so it must match the
     * launcher's folder under user.home.
     */
    static final File settingsDir = new File(System.getProperty("user.home"), "Library/Application Support/Torletix");
    static final File settingsFile = new File(settingsDir, "local.properties");

    @BeforeClass
    public static void createFilesFirst() {
        // Shared fixes its path from Launch.runPath when it first loads, as in main
        Launch.createFilesLocal();
    }

    @AfterClass
    public static void stopExecutors() throws InterruptedException {
        // Tests such as the main test can leave an executor running, so teardown stops it and
        // polls until none is left.
        Launch.stopExecutingJar();
        assertTrue(await(() -> executors().isEmpty()));
    }

    // pids of running executors
    static List<Long> executors() {
        // A process whose command line can't be read maps to an empty string and is skipped.
        return ProcessHandle.allProcesses()
                .filter(p -> p.info().commandLine().orElse("").contains("Torletix.jar"))
                .map(ProcessHandle::pid).collect(Collectors.toList());
    }

    // neither the start nor the kill is awaited by the launcher
    static boolean await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 100 ms apart, which is about 20 seconds. The check after the loop
        // gives the final result.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    @Test
    public void createFilesLocalMakesSettingsFolder() {
        Launch.createFilesLocal();
        assertTrue(settingsDir.isDirectory());
        assertEquals(settingsDir.getAbsolutePath(), Launch.runPath);
        // A second call must leave runPath unchanged.
        Launch.createFilesLocal();
        assertEquals(settingsDir.getAbsolutePath(), Launch.runPath);
    }

    @Test
    public void settingsAreReadBackFromFile() throws IOException {
        Shared.put("first", "a");
        Shared.put("second", "b");
        // Clearing the in-memory copy makes get read the values back from the file. A key that was
        // never stored gives null.
        Shared.props.clear();
        assertEquals("a", Shared.get("first"));
        assertEquals("b", Shared.get("second"));
        assertNull(Shared.get("never-stored"));
    }

    @Test
    public void executorStartsAndStops() throws InterruptedException {
        Launch.startExecutorJar("Torletix.jar");
        assertTrue(await(() -> executors().size() == 1));
        Launch.stopExecutingJar();
        assertTrue(await(() -> executors().isEmpty()));
    }

    @Test
    public void mainWritesDefaultsAndReplacesExecutor() throws Exception {
        // Deleting the file and clearing the cache makes main write its defaults from nothing.
        settingsFile.delete();
        Shared.props.clear();
        Launch.main(new String[0]);
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(settingsFile)) {
            saved.load(in);
        }
        assertEquals("1", saved.getProperty("ui"));
        assertEquals("0", saved.getProperty("exit"));

        assertTrue(await(() -> executors().size() == 1));
        // Keeping this pid lets the test check that the second main run replaces the executor with
        // a new process and still leaves exactly one.
        long first = executors().get(0);
        Launch.main(new String[0]);
        assertTrue(await(() -> {
            List<Long> now = executors();
            return now.size() == 1 && now.get(0) != first;
        }));
    }

    @Test
    public void loginItemIsAddedOnce() throws Exception {
        File items = new File(System.getenv("HOME"), ".login-items");
        // Deleting the file first means any content must come from the calls below.
        items.delete();
        Launch.checkAutoStartPresent("/Applications/", "Torletix.app");
        assertTrue(await(() -> items.length() > 0));
        Launch.checkAutoStartPresent("/Applications/", "Torletix.app");
        // a second make call would not be awaited either
        Thread.sleep(1000);
        // The expected line is the folder, a slash, then the app name. A single line shows the
        // second call added nothing.
        assertEquals(Arrays.asList("/Applications//Torletix.app"), Files.readAllLines(items.toPath()));
    }
}
