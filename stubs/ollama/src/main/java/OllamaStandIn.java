// Stand-in for the Ollama embedding server: answers POST /api/embed on 127.0.0.1:11434 (or the port given)
// for the model "all-minilm" with the vectors that the all-MiniLM-L6-v2 model computes, 404 for another model.

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import dev.langchain4j.data.segment.TextSegment;
import dev.langchain4j.model.embedding.onnx.allminilml6v2.AllMiniLmL6V2EmbeddingModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OllamaStandIn {
    static final String MODEL = "all-minilm";
    static final ObjectMapper JSON = new ObjectMapper();
    static final AllMiniLmL6V2EmbeddingModel EMBEDDER = new AllMiniLmL6V2EmbeddingModel();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 11434;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/embed", OllamaStandIn::embed);
        server.start();
        System.out.println("embedding stand-in listening on 127.0.0.1:" + port);
    }

    static void embed(HttpExchange exchange) throws IOException {
        try (exchange) {
            JsonNode request = JSON.readTree(exchange.getRequestBody());
            String model = request.path("model").asText();
            // Only the exact name matches here; Ollama also accepts the tagged form
            // all-minilm:latest.
            if (!MODEL.equals(model)) {
                reply(exchange, 404, Map.of("error", "model \"" + model + "\" not found"));
                return;
            }
            JsonNode input = request.path("input");
            List<TextSegment> segments = new ArrayList<>();
            if (input.isArray()) {
                input.forEach(text -> segments.add(TextSegment.from(text.asText())));
            } else {
                segments.add(TextSegment.from(input.asText()));
            }
            List<float[]> embeddings = new ArrayList<>();
            EMBEDDER.embedAll(segments).content().forEach(e -> embeddings.add(e.vector()));
            // The reply holds only model and embeddings; Ollama also sends timing and prompt-count
            // fields.
            reply(exchange, 200, Map.of("model", model, "embeddings", embeddings));
        } catch (RuntimeException e) {
            reply(exchange, 400, Map.of("error", String.valueOf(e.getMessage())));
        }
    }

    static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
