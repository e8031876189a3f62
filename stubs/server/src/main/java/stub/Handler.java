package stub;

/** Answers one path: returns an {@link Answer}, or the data of a success answer. */
public interface Handler {
    Object handle(Req req) throws Exception;
}
