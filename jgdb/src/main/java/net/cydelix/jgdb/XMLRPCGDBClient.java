/*
 * Builds one shared XML-RPC client that sends commands to a GDB service over HTTP. The host and
 * port come from system properties and default to localhost and 8080, and commands go to the
 * `/RPC2` path. `execCommand` prefixes each method name with `gdb.`, returns the raw result, and
 * yields null when the URL could not be built or a call fails.
 */
package net.cydelix.jgdb;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

class XMLRPCGDBClient {
    private XmlRpcClient server;
    /**
     * Created eagerly when the class loads; every caller shares this one instance through
     * `getInstance`.
     */
    private static XMLRPCGDBClient instance = new XMLRPCGDBClient();
    public static XMLRPCGDBClient getInstance(){
        return instance;
    }
    private XMLRPCGDBClient(){
        try {
            String hostname = "localhost";
            String host = System.getProperty("net.cydelix.xmlgdb.host");
            if(host != null){
                hostname = host;
            }
            int port = 8080;
            String p = System.getProperty("net.cydelix.xmlgdb.port");
            if(p != null){
                port = Integer.parseInt(p);
            }
                        
            server = new XmlRpcClient("http://"+hostname+":"+port+"/RPC2");
        } catch(MalformedURLException e) {
             e.printStackTrace();
        }
    }
        
    /**
     * execute gdb xmlrpc client command
     * @param method : write method name.
     * @param param : write parameters.
     * @return
     * 		if get error from gdb, return "null"
     * 		other, return gdb result (String, Integer, Vector ....)
     */
    public synchronized Object execCommand(String method, Vector param) {
        // Allows three attempts in total, all made while holding this object's lock, so concurrent
        // callers wait for any retries and pauses to finish.
        return execCommand(method, param, 3);
    }
    private Object execCommand(String method, Vector param, int tries) {
        Object obj = null;
        if (server == null) {
            return obj;
        }
        try {
            obj = server.execute("gdb." + method, param);
            System.out.println("recieve val:" + obj);
        }catch (IOException e) {
            System.out.println("catch IOException in GdbClient.execCommand: " + e.getClass().getName() + e.getMessage());
            // An IOException is tried again, after a short pause, until the tries are used up.
            if(obj == null && tries > 1) {
                System.out.println("retry");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                }
                obj = execCommand(method, param, tries - 1);
            }
        }catch (XmlRpcException e){
            // Errors reported by the server are not retried; the method returns null.
            System.out.println("catch XmlRpcException in GdbClient.execCommand: " + e.getMessage());
            e.printStackTrace();
        }
        return obj;
    }
}
