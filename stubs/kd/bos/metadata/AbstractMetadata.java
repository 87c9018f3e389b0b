/* Stand-in for the host platform's runtime metadata (form or entity) read by id. */
package kd.bos.metadata;

public abstract class AbstractMetadata {
}
