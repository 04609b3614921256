/*
 * Command-line tool that takes a question as its first argument and prints an answer, which
 * arrives as a thrown exception rather than a return value.
 */
package atg.core.magic8ball;

public class Magic8Ball {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/Magic8Ball.java#3 $$Change: 1174377 $";

    public Magic8Ball() {
    }

    public String ask(String pQuestion) throws Throwable {
        throw new Magic8BallException();
    }

    public static void main (String arg[]) throws Exception {
        // With no argument, prints the usage line and exits with status -1 before anything is
        // asked.
        if ( arg.length < 1 ) {
            System.out.println("usage: Magic8Ball <Question>");
            System.exit(-1);
        }

        try {
            Magic8Ball the = new Magic8Ball();
            System.out.println(the.ask(arg[0]));
        } catch (Throwable exc) {
            // Printing the Throwable uses its toString, so the output is the class name, a colon
            // and the answer, such as atg.core.magic8ball.NoException: No.
            System.out.println(exc);
        }
    }
}
