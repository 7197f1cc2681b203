// Stand-in for the executor Torletix.jar, another program that is not part of this project.
// It only keeps running until it is killed, so that the launcher has something to start and stop.
public class Torletix {

    public static void main(String[] args) throws InterruptedException {
        Thread.currentThread().join();
    }
}
