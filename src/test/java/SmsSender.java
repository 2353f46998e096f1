/**
 * The tests' own SmsSender, ahead of the billing stand-in on the test classpath: unpaid, unless a
 * test sets paid.
 */
public class SmsSender {
   public static boolean paid;

   public static boolean charge(String service, String number, String fee) {
      return paid;
   }
}
