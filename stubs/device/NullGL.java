// Stand-in for a device's OpenGL ES 1.1 context (Robolectric has no GPU): it draws nothing.
package device;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A GL that accepts every call and draws nothing. Calls return 0, false or null, except that
 * glGenTextures and glGenBuffers hand out fresh increasing names and glGetString a short text.
 */
public class NullGL
{
  public static GL11 create()
  {
    final AtomicInteger lastName = new AtomicInteger();
    InvocationHandler handler = (proxy, method, args) -> {
      String name = method.getName();
      if (method.getDeclaringClass() == Object.class) {
        if (name.equals("equals")) {
          return proxy == args[0];
        }
        return name.equals("hashCode") ? (Object) System.identityHashCode(proxy) : "NullGL";
      }
      // The IntBuffer overloads are left unfilled here, unlike real GL.
      if ((name.equals("glGenTextures") || name.equals("glGenBuffers")) && args[1] instanceof int[]) {
        int[] names = (int[]) args[1];
        int offset = (Integer) args[2];
        for (int i = 0; i < (Integer) args[0]; i++) {
          names[offset + i] = lastName.incrementAndGet();
        }
        return null;
      }
      // Every name gives this one text; real GL answers vendor, renderer, version or extensions by
      // name.
      if (name.equals("glGetString")) {
        return "null GL (draws nothing)";
      }
      Class<?> type = method.getReturnType();
      if (type == boolean.class) {
        return false;
      }
      if (type == int.class) {
        return 0;
      }
      if (type == float.class) {
        return 0f;
      }
      return null;
    };
    return (GL11) Proxy.newProxyInstance(NullGL.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class }, handler);
  }
}
