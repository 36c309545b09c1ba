package app.desktop;

/**
 * A piece of work that is run later, when its owner calls execute.
 */
public interface Command {
    void execute();
}
