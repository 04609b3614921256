package atg.core.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility class to allow multihomed hosts to be tested.
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/core/util/LocalHostTest.java#3 $$Change: 1174377 $
 */

public class LocalHostTest {
    public static String CLASS_VERSION =
       "$Id: //product/DAS/version/11.2/Java/atg/core/util/LocalHostTest.java#3 $$Change: 1174377 $";

    /**
     * Tests to see if the passed host is actually the local host. This is typically done by resolving the host, and
     * listing the IP addresses for the host, then checking to see if any one of the host IP addresses is allocated to
     * one of the active NetworkInterface instances. Subclasses may redefine this comparison to whatever they see fit.
     *
     * @param pHostName  host to test
     *
     * @return true if the host is the local host.
     *
     * @exception UnknownHostException the host given is an unknown host.
     */
    public boolean isLocalHost(String pHostName) throws UnknownHostException {
        // Just call through to the retry method using only one try.
        return isLocalHost(pHostName, 1);
    }

    /**
     * Tests to see if the passed host is actually the local host. This is typically done by resolving the host, and
     * listing the IP addresses for the host, then checking to see if any one of the host IP addresses is allocated to
     * one of the active NetworkInterface instances. Subclasses may redefine this comparison to whatever they see fit.
     *
     * @param pHostName  host to test
     * @param pMaxAttempts   maximum number of times to try and resolve the hostname
     *
     * @return true if the host is the local host.
     *
     * @exception UnknownHostException the host given is an unknown host.
     */
    public boolean isLocalHost(String pHostName, int pMaxAttempts) throws UnknownHostException {

        // First check for the name "localhost", which is always the local host.
        if ("localhost".equalsIgnoreCase(pHostName)) {
            // The name "localhost" is matched without case and without any lookup, so it succeeds
            // even when name resolution is unavailable.
            return true;
        }

        // Just match the unqualified or fully qualified host name against the same of the local host. This will
        // short circuit special cases of host name resolution and save us some work sometimes.
        InetAddress localhost = InetAddress.getLocalHost();
        // getLocalHost can itself throw UnknownHostException, before any retrying is attempted.
        if (localhost.getHostName().equalsIgnoreCase(pHostName)) {
            return true;
        }

        // Do it the hard way, since the above check may not have caught the local host name. :)
        InetAddress[] addresses = getHostInetAddresses(pHostName, pMaxAttempts);
        // A null result only occurs when pMaxAttempts is zero or less; the host then counts as not
        // local.
        if (addresses != null) {
            for (InetAddress ia : addresses) {

                // Get the network interface which has the IP address in question. If this returns a non null value,
                // then the address is attached to an interface somewhere on the host should be the local host.
                NetworkInterface ni = null;
                try {
                    // getByInetAddress returns null when no interface owns the address. The first
                    // address that an interface owns decides the answer.
                    ni = NetworkInterface.getByInetAddress(ia);
                    if (ni == null) {

                        // Try the next address if the current didn't result in a local host match.
                        continue;
                    }

                    // The address was attached to a network interface, so it must be the same local host.
                    return true;
                }
                catch (SocketException se) {

                    // Try the next address if the current didn't result in a local host match.
                    continue;
                }
            }
        }

        // Either no addresses were returned or we couln't match any of them to the local host.
        return false;
    }

    /**
     * Check to see if two hosts are actually the same host, by finding at least on common IP address between the set
     * of IP addresses each host resolves. This method assumes that both host have unique names that can be resolved
     * by the current host.
     *
     * @param pHostA   First host name to compare.
     * @param pHostB   Second host name to compare.
     *
     * @return true if the two host names resolve to the same host.
     *
     * @exception UnknownHostException
     */
    public boolean areHostsTheSame(String pHostA, String pHostB) throws UnknownHostException {

        // Just call through to the retry method without retries.
        return areHostsTheSame(pHostA, pHostB, 1);
    }

    /**
     * Check to see if two hosts are actually the same host, by finding at least on common IP address between the set
     * of IP addresses each host resolves. This method assumes that both host have unique names that can be resolved
     * by the current host. If either host cannot be resolved, then the current call will retried for a retry count
     * of the pMaxAttempts passed in.
     *
     * @param pHostA   First host name to compare.
     * @param pHostB   Second host name to compare.
     *
     * @return true if the two host names resolve to the same host.
     *
     * @exception UnknownHostException
     */
    public boolean areHostsTheSame(String pHostA, String pHostB, int pMaxAttempts) throws UnknownHostException {

        // Check the easy case first
        if (pHostA.equalsIgnoreCase(pHostB)) {
            // Names equal apart from case match without any resolution. A null first name fails
            // here with a NullPointerException.
            return true;
        }

        // Check to see if both are the local host. This is a quick check of the two strings against the local host
        // resolution.
        if (isLocalHost(pHostA, pMaxAttempts) && isLocalHost(pHostB, pMaxAttempts)) {
            // This check needs both names to be local; either lookup may throw
            // UnknownHostException.
            return true;
        }

        // Get the list of IP addresses for both hosts. Except for virtual hosts, the set of addresses should have a
        // sizable intersection for matching hosts.
        InetAddress[] hostAAddrs = getHostInetAddresses(pHostA, pMaxAttempts);
        // If either name still fails to resolve after all attempts, UnknownHostException is thrown
        // instead of returning false.
        InetAddress[] hostBAddrs = getHostInetAddresses(pHostB, pMaxAttempts);

        // Null arrays only come back when pMaxAttempts is zero or less.
        if ((hostAAddrs == null) || (hostBAddrs == null)) {
            return false;
        }

        // The sets are copies, so retainAll below leaves the resolved arrays untouched.
        // InetAddress equality compares the address itself.
        Set aaddrs = new HashSet(Arrays.asList(hostAAddrs));
        Set baddrs = new HashSet(Arrays.asList(hostBAddrs));
        aaddrs.retainAll(baddrs);

        // A single shared address is enough for the hosts to count as the same.
        return (aaddrs.size() > 0);
    }

    /**
     * Simple test mechanism for command line testing.
     *
     * @param args
     */
    public static void main(String[] args) {

        LocalHostTest ht = new LocalHostTest();

        for (String arg : args) {
            try {
                // Three attempts means an unknown name can take two 3-second waits, about 6
                // seconds, before it is reported.
                System.out.println("--> Host " + arg + " is localhost? " + ht.isLocalHost(arg, 3));
            } catch (UnknownHostException uke) {
                System.out.println("Unknown host: " + uke.getMessage());
            }
        }
    }

    /**
     * A uniform method for retrieving InetAddress instances from a given host with a certain number of
     * retries for each
     *
     * @param pHostName  name of host to fetch InetAddress objects for.
     * @param pMaxAttempts   maximum numbers of tries to resolve the host.
     *
     * @return array of InetAddress instances.
     * @exception UnknownHostException host cannot be resolved.
     */
    InetAddress[] getHostInetAddresses(String pHostName, int pMaxAttempts) throws UnknownHostException {

        // Only the most recent lookup failure is kept and later rethrown.
        UnknownHostException unknownHostException = null;

        // We want to keep the unknown host exception for a retry of zero tries, so we check after the loop for any
        // error instances.
        for (int attempts = pMaxAttempts; attempts > 0; attempts--) {
            try {
                // The first successful lookup returns at once, without using the remaining
                // attempts.
                return InetAddress.getAllByName(pHostName);
            } catch (UnknownHostException uke) {
                unknownHostException = uke;

                // Since this is a retry method, no need to sleep on the last attempt. Either it will succeed this
                // turn, or an exception will be thrown at the end of the loop.
                if (attempts > 1) {
                    // With 3 attempts there are at most two waits of 3 seconds, because no wait
                    // follows the final attempt.
                    try {
                        // Sleep for 3 seconds to wait for the host to be added properly.
                        Thread.currentThread().sleep(3000);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }

        // If an exception has been caught, throw it from here. Otherwise, this must be a base case retry count of zero,
        // so we simply return a null array to indicate no hosts were retrieved for the name.
        if (unknownHostException != null) {
            // The caller sees the failure from the last attempt.
            throw unknownHostException;
        }

        // Reached only when pMaxAttempts is zero or negative, because the loop body then never
        // runs.
        return null;
    }
}
