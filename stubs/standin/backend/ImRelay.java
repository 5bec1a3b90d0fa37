// PLACEHOLDER in branch h-net only, so StandInBackend compiles: the IM helper writes the real ImRelay (stand-in for
// the IM vendor's relay server); the lead takes that version. Same constructor and notice(...) signature.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.function.Function;

public class ImRelay implements HttpHandler {
    private final Function<String, String> userIdOfImToken;

    public ImRelay(Function<String, String> userIdOfImToken) {
        this.userIdOfImToken = userIdOfImToken;
    }

    public void notice(String toUserId, String text) {
        System.out.println("[im notice] to " + toUserId + ": " + text);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(404, -1);
        ex.close();
    }
}
