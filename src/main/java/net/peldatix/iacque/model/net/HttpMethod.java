/*
 * Request verbs that HttpRequest.send switches on, with one branch per constant.
 */
package net.peldatix.iacque.model.net;

public enum HttpMethod {

	GET, POST, PUT, DELETE;
}
