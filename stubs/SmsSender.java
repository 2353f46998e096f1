/**
 * Stand-in for the operator's SMS billing: no message is sent and nothing is charged, so every
 * charge answers unpaid.
 */
public class SmsSender {
   public static boolean charge(String service, String number, String fee) {
      System.out.println("SMS billing stand-in: " + service + " " + fee + " not paid");
      return false;
   }
}
