package app.desktop;

/**
 * The path of the program that runs this process (used to start it again).
 */
public final class ExecutablePathProvider {

    private static final ExecutablePathProvider instance = new ExecutablePathProvider();

    private ExecutablePathProvider() {
    }

    public static ExecutablePathProvider getInstance() {
        return instance;
    }

    public String getExecutablePath() {
        return StringUtils.getExecutablePath();
    }
}
