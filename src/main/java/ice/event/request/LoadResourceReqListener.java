/*
 * Callback that receives a LoadResourceRequest asking for a resource to be loaded.
 */
package ice.event.request;

public interface LoadResourceReqListener {

  public void requestLoadResource(LoadResourceRequest req);
}
