package edu.taldetor.ssel.multistage.shared.network;

import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * The server's registry of named remote objects. Clients find it from the server's host name
 * alone, on the port PORT.
 */
public class SimpleObjectRegistry {

	// The port of the registry on the server's host, known to both sides (tests may set another)
	public static int PORT = Registry.REGISTRY_PORT;

	private static Category log = Category.getInstance(SimpleObjectRegistry.class);

	private Registry registry;
	private int port;

	// Every object bound so far, also those a later rebind replaced
	private Vector bound;

	public SimpleObjectRegistry() throws RemoteException {
		// Copied at construction, so later changes to PORT do not move this registry.
		port = PORT;
		// This fails if a registry already uses the port, so the earlier one must be closed first.
		registry = LocateRegistry.createRegistry(port);
		bound = new Vector();
		log.debug("Created a registry on port " + port);
	}

	/**
	 * Binds the object under the name, replacing any earlier binding of that name
	 */
	public void rebind(String name, Remote obj) throws RemoteException {
		registry.rebind(name, obj);
		synchronized (bound) {
			// The same object bound under two names is kept once, so it is released once.
			if (!bound.contains(obj))
				bound.add(obj);
		}
	}

	public int port() {
		return port;
	}

	/**
	 * Unbinds every name, releases every object ever bound and the registry itself, so the port
	 * can be used again
	 */
	public void close() throws RemoteException {
		String[] names = registry.list();
		for (int i = 0; i < names.length; i++) {
			try {
				registry.unbind(names[i]);
			} catch (NotBoundException e) {
				log.debug("Name " + names[i] + " was already unbound");
			}
		}
		synchronized (bound) {
			for (int i = 0; i < bound.size(); i++) {
				Remote obj = (Remote) bound.get(i);
				try {
					// A Mailbox is closed rather than only unexported, so its blocked callers are
					// woken and fail.
					if (obj instanceof Mailbox)
						((Mailbox) obj).close();
					else
						UnicastRemoteObject.unexportObject(obj, true);
				} catch (NoSuchObjectException e) {
					log.debug("Object was not exported any more when the registry closed");
				}
			}
			bound.clear();
		}
		// The registry itself goes last, after its names and objects are released.
		UnicastRemoteObject.unexportObject(registry, true);
		log.debug("Closed the registry on port " + port);
	}

	/**
	 * Looks up a name in the registry on the given host
	 */
	public static Remote lookup(String host, String name) throws RemoteException, NotBoundException {
		// PORT is read on each call, so a port set by a test applies to the lookups after it.
		return LocateRegistry.getRegistry(host, PORT).lookup(name);
	}
}
