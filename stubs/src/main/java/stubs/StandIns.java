/*
 * Starts the server stand-ins on one port of 127.0.0.1, so that one base URL reaches them all:
 * the vendor server (VendorServer) at /soap, with the hosted-business server (HostedServer)
 * answering there the services the vendor does not know, and the tax office gateway
 * (GatewayServer) at /services and /R3.0. Point the program at it with -Dzalrotro.soap.baseurl=http://127.0.0.1:<port>
 * or the preference soap_base_url.
 *   java -cp <classes+deps> stubs.StandIns [port, default 18080] [current version, default 3.0.67]
 */
package stubs;

import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class StandIns {
	public static HttpServer start(int port, String version) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		VendorServer vendor = new VendorServer(version);
		vendor.hosted = new HostedServer();
		server.createContext("/soap", vendor);
		GatewayServer gateway = new GatewayServer();
		server.createContext("/services", gateway);
		server.createContext("/R3.0", gateway);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standins.port", 18080);
		String version = args.length > 1 ? args[1] : System.getProperty("vendor.version", "3.0.67");
		HttpServer server = start(port, version);
		System.out.println("stand-ins on http://127.0.0.1:" + server.getAddress().getPort() + " (vendor and hosted server /soap, gateway /services and /R3.0), current version " + version);
	}
}
