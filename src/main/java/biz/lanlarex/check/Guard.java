package biz.lanlarex.check;

/**
 * Argument checks: each throws NullPointerException when given null.
 */
public final class Guard {
  private Guard() { }

  public static void check(Object value) {
    checkNotNull(value);
  }

  public static void checkNotNull(Object value) {
    if (value == null) {
      throw new NullPointerException();
    }
  }
}
