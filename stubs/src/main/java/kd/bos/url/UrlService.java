/*
 * Stand-in for the host platform's URL service: the address the server is reached at (system
 * property fah.domain.url, default http://localhost:8080/ierp).
 */
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("fah.domain.url", "http://localhost:8080/ierp");
    }
}
