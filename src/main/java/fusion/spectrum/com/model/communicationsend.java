package fusion.spectrum.com.model;

/**
 * A message to the server, as message.DataMessagetoServer builds it.
 */
public class communicationsend {
}
