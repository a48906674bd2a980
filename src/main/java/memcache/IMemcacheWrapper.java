/*
 * Declares the cache operations the program needs from a memcached client: init connects to the
 * given servers, destroy releases the connection, and the rest act on single keys.
 */
package memcache;

import java.net.InetSocketAddress;
import java.util.List;

public interface IMemcacheWrapper
{
  public boolean init( List<InetSocketAddress> addrs );
  public Object get( String key );
  public boolean set( String key, int exp, Object obj );
  public boolean append(String key, int exp, Object obj);
  public long incr( String key, int by );
  public long decr( String key, int by);
  public boolean delete( String key );
  public boolean touch( String key, int exp);
  public void destroy();

}
