/*
 * Holds a server's name, address and port with no setters, filling in DEFAULTPORT when the
 * two-argument constructor is used, and orders servers by name.
 */
package ice.data;

/**
 * <p>
 * Server
 * Class which contains the name, address and port of a server
 * </p>
 *
 */

public class Server implements Comparable<Server> {

  public final static int DEFAULTPORT = 553;

  private String name;
  private String address;
  private Integer port;

  public Server(String name, String address, Integer port) {
    this.name = name;
    this.address = address;
    this.port = port;
  }

  public Server(String name, String address) {
    this.name = name;
    this.address = address;
    this.port = DEFAULTPORT;
  }

  public static int getDEFAULTPORT() {
    return DEFAULTPORT;
  }

  public String getAddress() {
    return address;
  }

  public String getName() {
    return name;
  }

  public Integer getPort() {
    return port;
  }

  /**
   * Only the names are compared in String order, so servers sharing a name but differing in
   * address or port compare as 0.
   */
  @Override
  public int compareTo(Server obj) {
    if (obj == null) {
      throw new NullPointerException();
    }
    else {
      Server server = obj;
      return getName().compareTo(server.getName());
    }
  }
}
