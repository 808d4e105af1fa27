/*
 * Reads per-interface and per-app traffic counters from kernel text files under a root folder and
 * turns each read into a DataStats object. The constructor probes the StatsMode values through
 * fetchStats and keeps the first mode whose data passes a uid check. Each fetchStats call first
 * rebuilds the map from interface name to type. That map starts from the NetworkContextMonitor and
 * is topped up from the system's interface list, the wireless file and the wifi.interface
 * property. The readers then tag their rows through getInterfaceType, and any parse failure
 * becomes an IllegalStateException, which fetchStats turns into an empty DataStats.
 */
package com.velnovel.android.da.service.engine.collector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.velnovel.android.da.common.util.FormatUtils;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.util.StringUtils;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.core.types.MonitorType;
import com.velnovel.android.da.service.engine.monitor.networkContext.InterfaceType;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public final class StatsFactory {

	private final String ifaceStatFmtPath = "net/xt_qtaguid/iface_stat_fmt";
	private final String uidStatName = "uid_stat";
	private final String tcpRcvName = "tcp_rcv";
	private final String tcpSndName = "tcp_snd";
	private final String tunFlagsPathFormat = "/sys/class/net/%s/tun_flags";

	/**
	 * Mode picked by the constructor's probe; it is package-visible, so same-package code can read
	 * or replace it.
	 */
	StatsMode statsMode;
	final File wirelessFile;
	final File qtaguidStatsFile;
	final File ifaceStatFmtFile;
	final File ifaceStatAllFile;
	private final File uidStatDir;
	private ConnectivityManager connectivityManager;
	private WifiManager wifiManager;
	/**
	 * Wall-clock time in milliseconds at which the mode probe finished.
	 */
	long statsTimestamp;
	private Engine monitorProvider;
	/**
	 * Replaced at every fetchStats and extended by getInterfaceType; it can be the very map object
	 * held by the NetworkContextMonitor, so entries put here also appear there.
	 */
	private Map<String, InterfaceType> interfaceTypes;

	private StatsFactory(Context context, File rootPath, Engine monitorProvider) {
		// Every counter file is resolved under rootPath, so pointing rootFolder at a test folder
		// redirects all reads except the tun_flags check, which uses an absolute path.
		File netDir = new File(rootPath, "net/");
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.wirelessFile = new File(netDir, "wireless");
		this.qtaguidStatsFile = new File(netDir, "xt_qtaguid/stats");
		this.ifaceStatFmtFile = new File(rootPath, ifaceStatFmtPath);
		this.ifaceStatAllFile = new File(netDir, "xt_qtaguid/iface_stat_all");
		this.uidStatDir = new File(rootPath, uidStatName);
		this.statsMode = determineStatsType2();
		this.monitorProvider = monitorProvider;
	}

	/**
	 * The folder the counter files are read under (its proc/ subfolder), "/" on a device; the
	 * start and tests point it at a folder holding files in the kernel's format.
	 */
	public static volatile File rootFolder = new File("/");

	/**
	 * rootFolder is read here, so it must be set before the factory is built.
	 */
	public StatsFactory(Context context, Engine monitorProvider) {
		this(context, new File(rootFolder, "proc/"), monitorProvider);
	}

	public final DataStats fetchStats(StatsMode statsType) {
		DataStats retVal = null;
		// Refreshed before each read so that readers calling getInterfaceType see the interfaces
		// present now.
		interfaceTypes = getInterfaceTypesMap();
		try {
			switch(statsType) {
			case ApplicationStats:
				retVal = readApplicationStats();
				break;
			case DetailedApplicationStats:
				retVal = readDetailedApplicationStats();
				break;
			case InterfaceStatsAllLayers:
				retVal = readInterfaceStatsAllLayers();
				break;
			case InterfaceStatsIpLayerOnly:
				retVal = readInterfaceStatsIpLayerOnly();
				break;
			}
		} catch(IllegalStateException e) {
			// Readers wrap IO and number errors in IllegalStateException, so this catch covers
			// their parse failures.
			Logger.error("StatsFactory", Logger.format("Problem fetching stats [%s], error [%s]", statsType.name(), e.getMessage()));
		}

		// A failed read or an unmatched mode yields an empty DataStats stamped with
		// elapsedRealtime, so callers never get null.
		if(null == retVal) {
			retVal = new DataStats(statsType, SystemClock.elapsedRealtime());
		}
		return retVal;
	}

	final StatsMode determineStatsType2() {
		StatsMode retVal = null;
		String readMethod;
		DataStats stats = null;
		List<StatsMode> availableStatsModes = new ArrayList<StatsMode>(Arrays.asList(StatsMode.values()));
		// The iterator starts past the last constant. With constants A, B, C it fetches C, then B
		// if C fails, then A. If none passes, retVal is left at the first constant, and it is null
		// only for an empty enum.
		ListIterator<StatsMode> iterator = availableStatsModes.listIterator(availableStatsModes.size());
		boolean foundValid = false;
		// Going in reverse enum order to get the highest data first
		while(iterator.hasPrevious() && !foundValid) {
			retVal = iterator.previous();
			stats = fetchStats(retVal);
			foundValid = areDataStatsConsideredValid2(stats);
		}

		readMethod = null == retVal ? "null" : retVal.name();
		Logger.format("<-- determineStatsType([%s])", readMethod);
		
		statsTimestamp = System.currentTimeMillis();
		return retVal;
	}

	/**
	 * Valid as soon as any entry's uid differs from this process's uid. The interface-level
	 * readers set uid to -1, so any row they produce passes, while an empty map fails.
	 */
	private static boolean areDataStatsConsideredValid2(DataStats stats) {
		Logger.format("--> areDataStatsConsideredValid(%s)", stats.mode.name());
		boolean retVal = false;

		int myUid = android.os.Process.myUid();
		Logger.format("    myUid [%d]", myUid);
		int uid = 0;
		for(InterfaceStats statsItem : stats.interfaces.values()) {
			if(!retVal) {
				uid = statsItem.uid;
				Logger.format("    uid [%d]", uid);
				retVal = myUid != uid;
			}
		}

		Logger.format("<-- areDataStatsConsideredValid(%s)", String.valueOf(retVal));
		return retVal;
	}

	private Map<String, InterfaceType> getInterfaceTypesMap() {
		Map<String, InterfaceType> retVal;
		try {
			// Any exception here, including a failed cast or a null provider, falls to the outer
			// catch, which returns a fresh empty map.
			NetworkContextMonitor monitor = (NetworkContextMonitor)monitorProvider.getMonitor(MonitorType.NetworkContextMonitor);
			if (null == monitor.interfaceTypes) {
				monitor.populateInterfaceMap();
			}
			// This is the monitor's own map object, so the puts below add to it.
			retVal = monitor.interfaceTypes;

			Logger.format("--> appendKnownInterfaceTypes(%d)", retVal.size());
			List<String> knownWireless = getKnownWirelessInterfaceNames2();
			// The Wi-Fi MAC is compared below with each interface's hardware address to spot the
			// wireless one.
			String connectionName = wifiManager.getConnectionInfo().getMacAddress();
			try {
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				while (interfaces.hasMoreElements()) {
					NetworkInterface iface = interfaces.nextElement();
					String name = iface.getDisplayName();
					InterfaceType ifaceType = InterfaceType.fromName(name);
					// Names already in the map keep their type; only new names are classified.
					if (!retVal.containsKey(name)) {

						// Order of precedence: loopback, then tunnel, then wireless by known name
						// or matching MAC, otherwise the type fromName gave.
						if (iface.isLoopback()) {
							ifaceType = InterfaceType.LoopBack;
						} else if (isTunnelInterface(name)) {
							ifaceType = InterfaceType.Vpn;
						} else {
							String mac = getMacAddress2(iface);
							if (knownWireless.contains(name) ||
								(!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(connectionName) && StringUtils.isEqual(mac, connectionName))) {
								// Override if we know it's wireless
								if (ifaceType != InterfaceType.WifiLink) {
									// A name already classed as WifiLink keeps that type; any
									// other match becomes Wifi.
									ifaceType = InterfaceType.Wifi;
								}
							}
						}

						retVal.put(name, ifaceType);
						Logger.format("Interface [%s] => Type [%s]", name, ifaceType.name());
					}
				}
			} catch(Exception ex) {
				// An error partway through the enumeration keeps the entries added so far.
				Logger.error("StatsFactory", Logger.format("Problem populating known network interfaces map [%s]", ex.getMessage()));
			} finally {
				Logger.format("<-- appendKnownInterfaceTypes(%d)", retVal.size());
			}
		} catch(Exception ex) {
			retVal = new HashMap<String, InterfaceType>();
			Logger.error("StatsFactory", Logger.format("Problem populating network interface map [%s]", ex.getMessage()));
		}
		
		logInterfaceTypes(retVal);		
		return retVal;
	}

	/**
	 * Names are joined from the wireless file and the wifi.interface property; a repeated name is
	 * harmless because callers only test contains.
	 */
	private List<String> getKnownWirelessInterfaceNames2() {
		List<String> names = new ArrayList<String>();
		try {
			names.addAll(readWirelessInterfaceNames());
		} catch(IllegalStateException ex) {
			Logger.warn("StatsFactory", "Could not read file /proc/net/wireless");
		}

		String netstring = readWifiInterfaceProperty();
		boolean haswifiInterface = !TextUtils.isEmpty(netstring);
		if(haswifiInterface) {
			names.add(netstring);
		}

		Logger.format("<-- getKnownWirelessInterfaceNames(%d)", names.size());

		return names;
	}

	/**
	 * Each byte is written as two uppercase hex digits joined by colons, so bytes 0x0A and 0x1B
	 * give "0A:1B". Returns null when there is no address or reading it fails.
	 */
	private static String getMacAddress2(NetworkInterface iface) {
		String macAddress = null;
		try {
			byte[] mac = iface.getHardwareAddress();
			if (null != mac && mac.length > 0) {
				StringBuilder sb = new StringBuilder();
				for(byte octet : mac) {
					if (sb.length() > 0) {
						sb.append(":");
					}
					sb.append(FormatUtils.format("%02X", octet));
				}
				macAddress = sb.toString();
			}
		} catch(Exception ex) {
			Logger.error("StatsFactory", Logger.format("getHardwareAddress(Error [%s])", ex.getMessage()));
		}
		return macAddress;
	}

	private static boolean isTunnelInterface(String interfaceName) {
		boolean retVal = false;
		// A tunnel interface has a "tun_flags" file
		String tunFlagsFile = String.format("/sys/class/net/%s/tun_flags", interfaceName);
		try {
			File p = new File(tunFlagsFile);
			retVal = p.exists();
		} catch(Exception e) {
			Logger.warn("StatsFactory", Logger.format("Unable to determine status of interface [%s] could not be read", tunFlagsFile));
		}
		return retVal;
	}

	/**
	 * Two header lines come first. Each following line starts with a token such as "wlan0:", which
	 * is cut at its first colon, and the rest of the line is skipped.
	 */
	private List<String> readWirelessInterfaceNames() throws IllegalStateException {
		StatsFileReader reader = null;
		String interfaceName = null;
		List<String> retVal = new ArrayList<String>();
		try {
			reader = new StatsFileReader(new FileInputStream(wirelessFile));
			reader.skipLine();//ignore headers;
			reader.skipLine();//ignore headers;
			while (reader.hasNext()) {
				interfaceName = reader.nextString();

				if (interfaceName.length() > 0) {
					String name = interfaceName.substring(0, interfaceName.indexOf(":"));
					reader.skipLine();
					retVal.add(name);
				}
			}
		} catch(IOException ioex) {
			// Only IOException is converted here; the caller catches the resulting
			// IllegalStateException and carries on with the property lookup.
			throw new IllegalStateException(FormatUtils.format("Problem parsing interface [%s] [%s]", interfaceName, ioex.getMessage()));
		} finally {
			if(null != reader) { reader.close(); }
		}
		return retVal;
	}

	/**
	 * Runs getprop as a child process and takes the first output line. The result is null if the
	 * command fails or prints nothing, and the process is destroyed in every case.
	 */
	private static String readWifiInterfaceProperty() {
		String retVal = null;
		Process fileContents = null;
		BufferedReader bufferedReader = null;
		try {
			String command = "getprop wifi.interface";
			fileContents = Runtime.getRuntime().exec(command);
			bufferedReader = new BufferedReader(new InputStreamReader(fileContents.getInputStream()));
			retVal = bufferedReader.readLine();
		} catch (IOException e) {
			Logger.error("StatsFactory", Logger.format("Error [%s]", e));
		} finally {
			if(fileContents != null) { fileContents.destroy(); }
		}
		return retVal;
	}

	/**
	 * After one header line, each line holds a name and then sixteen counters in fixed order.
	 * Unlike readInterfaceStatsAllLayers, this reader does not set interfaceType.
	 */
	private DataStats readInterfaceStatsIpLayerOnly() throws IllegalStateException {
		String ifaceName = null;
		InterfaceStats statsItem = null;
		DataStats retVal = new DataStats(StatsMode.InterfaceStatsIpLayerOnly, SystemClock.elapsedRealtime());
		StatsFileReader reader = null;
		try {
			reader = new StatsFileReader(new FileInputStream(ifaceStatFmtFile));
			reader.skipLine();//ignore headers;
			while (reader.hasNext()) {
				statsItem = new InterfaceStats();
				ifaceName = reader.nextString();
				statsItem.interfaceName = ifaceName;
				// The file has per-interface totals only, so tag, uid and counterSet get -1.
				statsItem.tag = -1;
				statsItem.uid = -1;
				statsItem.counterSet = -1;
				statsItem.rxBytes = reader.nextLong();//rx_bytes
				statsItem.rxPackets = reader.nextLong();//rx_packets
				statsItem.txBytes = reader.nextLong();//tx_bytes
				statsItem.txPackets = reader.nextLong();//tx_packets
				statsItem.rxTcpBytes = reader.nextLong();//rx_tcp_bytes
				statsItem.rxTcpPackets = reader.nextLong();//rx_tcp_packets
				statsItem.rxUdpBytes = reader.nextLong();//rx_udp_bytes
				statsItem.rxUdpPackets = reader.nextLong();//rx_udp_packets
				statsItem.rxOtherBytes = reader.nextLong();//rx_other_bytes
				statsItem.rxOtherPackets = reader.nextLong();//rx_other_packets
				statsItem.txTcpBytes = reader.nextLong();//tx_tcp_bytes
				statsItem.txTcpPackets = reader.nextLong();//tx_tcp_packets
				statsItem.txUdpBytes = reader.nextLong();//tx_udp_bytes
				statsItem.txUdpPackets = reader.nextLong();//tx_udp_packets
				statsItem.txOtherBytes = reader.nextLong();//tx_other_bytes
				statsItem.txOtherPackets = reader.nextLong();//tx_other_packets
				reader.skipLine();//ignore rest of line
				retVal.add(statsItem);
			}
		} catch (NumberFormatException e) {
			throw new IllegalStateException(FormatUtils.format("Problem parsing interface [%s] [%s]", ifaceName, e.getMessage()), e);
		} catch (IOException e) {
			throw new IllegalStateException(FormatUtils.format("Problem parsing interface [%s] [%s]", ifaceName, e.getMessage()), e);
		} finally {
			if(null != reader) { reader.close(); }
		}
		return retVal;
	}

	/**
	 * There is no header. After the name comes an int flag, and a nonzero flag means four more
	 * counters follow, which are summed in. For example, "rmnet0 1 100 2 40 1 50 1 10 1" gives
	 * rxBytes 150, rxPackets 3, txBytes 50 and txPackets 2.
	 */
	private DataStats readInterfaceStatsAllLayers() throws IllegalStateException {
		String ifaceName = null;
		InterfaceStats statsItem = null;
		DataStats retVal = new DataStats(StatsMode.InterfaceStatsAllLayers, SystemClock.elapsedRealtime());
		boolean isTetherCounter = false;
		StatsFileReader reader = null;
		try {
			reader = new StatsFileReader(new FileInputStream(ifaceStatAllFile));
			while (reader.hasNext()) {
				statsItem = new InterfaceStats();
				ifaceName = reader.nextString();
				statsItem.interfaceName = ifaceName;
				statsItem.interfaceType = getInterfaceType(statsItem.interfaceName);
				statsItem.tag = -1;
				statsItem.uid = -1;
				statsItem.counterSet = -1;
				isTetherCounter = reader.nextInt() != 0;
				statsItem.rxBytes = reader.nextLong();//rx_bytes
				statsItem.rxPackets = reader.nextLong();//rx_packets
				statsItem.txBytes = reader.nextLong();//tx_bytes
				statsItem.txPackets = reader.nextLong();//tx_packets
				if (isTetherCounter) {//flag set: add the second set of counters
					statsItem.rxBytes += reader.nextLong();//rx_bytes
					statsItem.rxPackets += reader.nextLong();//rx_packets
					statsItem.txBytes += reader.nextLong();//tx_bytes
					statsItem.txPackets += reader.nextLong();//tx_packets
				}
				reader.skipLine();//ignore rest of line
				retVal.add(statsItem);
			}
		} catch (NumberFormatException e) {
			throw new IllegalStateException(FormatUtils.format("Problem parsing interface [%s] [%s]", ifaceName, e.getMessage()), e);
		} catch (IOException e) {
			throw new IllegalStateException(FormatUtils.format("Problem parsing interface [%s] [%s]", ifaceName, e.getMessage()), e);
		} finally {
			if(null != reader) { reader.close(); }
		}
		return retVal;
	}

	/**
	 * Each subdirectory of uid_stat is named by a uid and holds tcp_rcv and tcp_snd, and the first
	 * number of each is read.
	 */
	private DataStats readApplicationStats() throws IllegalStateException {
		StatsFileReader rxReader = null;
		StatsFileReader txReader = null;
		String dir = null;
		// These files are not split by interface, so every entry carries the default interface
		// name.
		String macAddressTag = InterfaceStats.DEFAULT_INTERFACE;
		DataStats retVal = new DataStats(StatsMode.ApplicationStats, SystemClock.elapsedRealtime());
		try{
			String[] appDirs = uidStatDir.list();
			if(null != appDirs) {
				for(int i = 0; i < appDirs.length; i++) {
					dir = appDirs[i];
					File appDir = new File(uidStatDir, dir);
					File tcpRxFile = new File(appDir, tcpRcvName);
					File tcpTxFile = new File(appDir, tcpSndName);
					// A missing file throws FileNotFoundException, which aborts the whole read as
					// an IllegalStateException.
					rxReader = new StatsFileReader(new FileInputStream(tcpRxFile));
					txReader = new StatsFileReader(new FileInputStream(tcpTxFile));
					long rxBytes = rxReader.nextLong();
					long txBytes = txReader.nextLong();
					// The readers are closed and nulled on each pass so that finally closes only
					// one left open by a failure.
					rxReader.close();
					txReader.close();
					rxReader = null;
					txReader = null;

					if(0 > rxBytes || 0 > txBytes) {
						Logger.error("StatsFactory", Logger.format("Unexpected negative values in app stats: rx [%d], tx [%d]", rxBytes, txBytes));
					}

					// An app is skipped when both counters are zero or below, and a negative
					// counter is clamped. For example, rx -5 with tx 200 is logged and stored as
					// rx 0, tx 200.
					if(rxBytes > 0 || txBytes > 0){
						InterfaceStats statsItem = new InterfaceStats();
						statsItem.interfaceName = macAddressTag;
						statsItem.tag = -1;
						// The uid is parsed only for kept entries, so a non-numeric folder name
						// with traffic aborts the whole read.
						statsItem.uid = Integer.parseInt(dir);
						statsItem.counterSet = -1;
						statsItem.txBytes = Math.max(0, txBytes);//tx_bytes
						statsItem.rxBytes = Math.max(0, rxBytes);//rx_bytes
						retVal.add(statsItem);
					}

					if(rxBytes == 0 || txBytes == 0) {
						new StringBuilder("Found a null value. Uid: ").append(dir).append("Rx: ").append(rxBytes).append(". Tx: ").append(txBytes);
					}
				}
			}
		} catch (NumberFormatException e) {
			throw new IllegalStateException(FormatUtils.format("Problem parsing [/proc/uid_stat/%s], error [%s]", dir, e.getMessage()), e);
		} catch(IOException ioex) {
			throw new IllegalStateException(FormatUtils.format("Problem reading [/proc/uid_stat/%s], error [%s]", dir, ioex.getMessage()), ioex);
		} finally {
			if(null != rxReader) { rxReader.close(); }
			if(null != txReader) { txReader.close(); }
		}
		return retVal;
	}

	/**
	 * One header line comes first. Each row starts with an index that must be one more than the
	 * previous one, and because lastIndex starts at 1 the first row must be numbered 2.
	 */
	private DataStats readDetailedApplicationStats() throws IllegalStateException {
		StatsFileReader reader = null;
		int lastIndex = 1;
		int index = 1;
		DataStats retVal = new DataStats(StatsMode.DetailedApplicationStats, SystemClock.elapsedRealtime());
		try {
			reader = new StatsFileReader(new FileInputStream(qtaguidStatsFile));
			reader.skipLine();
			index = 1;
			while (reader.hasNext()) {
				index = reader.nextInt();
				if(index != lastIndex + 1) {
					// The message reports the expected value as lastIndex plus one.
					throw new IllegalStateException(FormatUtils.format("Bad index expected [%d], actual [%d]", ++lastIndex, index));
				}
				InterfaceStats dataPoint = new InterfaceStats();
				dataPoint.interfaceName = reader.nextString();//read iface
				InterfaceType type = getInterfaceType(dataPoint.interfaceName);
				// Only Wifi, Mobile and Vpn rows are parsed further; any other row is dropped
				// whole by the skipLine below.
				if (type == InterfaceType.Wifi || type == InterfaceType.Mobile || type == InterfaceType.Vpn) {
					String tag = reader.nextString();//read acct_tag_hex
					int length = tag.length();
					// The tag is a hex string whose last eight characters are cut off before
					// decoding. For example, "0x1234567800000000" (18 chars) becomes "0x12345678".
					// Strings of ten characters or fewer give 0, and intValue keeps the low 32
					// bits.
					int accountTagHex = length > 8 + 2 ? Long.decode(tag.substring(0, length - 8)).intValue() : 0;
					dataPoint.tag = accountTagHex;
					// Only rows whose tag works out to 0 are kept; tagged rows are read past
					// without their counters.
					if (dataPoint.tag == 0) {
						dataPoint.uid = reader.nextInt();
						dataPoint.counterSet = reader.nextInt();
						dataPoint.rxBytes = reader.nextLong();//rx_bytes
						dataPoint.rxPackets = reader.nextLong();//rx_packets
						dataPoint.txBytes = reader.nextLong();//tx_bytes
						dataPoint.txPackets = reader.nextLong();//tx_packets
						dataPoint.rxTcpBytes = reader.nextLong();//rx_tcp_bytes
						dataPoint.rxTcpPackets = reader.nextLong();//rx_tcp_packets
						dataPoint.rxUdpBytes = reader.nextLong();//rx_udp_bytes
						dataPoint.rxUdpPackets = reader.nextLong();//rx_udp_packets
						dataPoint.rxOtherBytes = reader.nextLong();//rx_other_bytes
						dataPoint.rxOtherPackets = reader.nextLong();//rx_other_packets
						dataPoint.txTcpBytes = reader.nextLong();//tx_tcp_bytes
						dataPoint.txTcpPackets = reader.nextLong();//tx_tcp_packets
						dataPoint.txUdpBytes = reader.nextLong();//tx_udp_bytes
						dataPoint.txUdpPackets = reader.nextLong();//tx_udp_packets
						dataPoint.txOtherBytes = reader.nextLong();//tx_other_bytes
						dataPoint.txOtherPackets = reader.nextLong();//tx_other_packets
						dataPoint.interfaceType = type;
						retVal.add(dataPoint);
					}
				}

				// Drops whatever is left of the row, whether it was kept or skipped, so the next
				// nextInt lands on the next index.
				reader.skipLine();//skip
				lastIndex = index;
			}
		} catch (NumberFormatException e) {
			throw new IllegalStateException(FormatUtils.format("Problem parsing index [%d] [%s]", index, e.getMessage()), e);
		} catch (IOException e) {
			throw new IllegalStateException(FormatUtils.format("Problem parsing index [%d] [%s]", index, e.getMessage()), e);
		} finally {
			if(null != reader) { reader.close(); }
		}
		return retVal;
	}

	/**
	 * Logs the whole map at warn level after every rebuild.
	 */
	private static void logInterfaceTypes(Map<String, InterfaceType> interfaceTypeMap) {
		for (Map.Entry<String, InterfaceType> entry : interfaceTypeMap.entrySet()) {
			Logger.warn("StatsFactory", Logger.format("Interface [%s] => Type [%s]", entry.getKey(), entry.getValue().name()));
		}
	}

	/**
	 * getInterfaceType determines a type for given iface name,
	 * refreshing the cached map if the name is not known yet and
	 * caching a fallback type if it still cannot be found.
	 * @param iface interface name
	 */
	public final InterfaceType getInterfaceType(String iface) {
		InterfaceType retVal;

		// The map is null only when no fetchStats has run yet. A miss triggers a full rescan
		// through getInterfaceTypesMap, whose results are merged in.
		if (null == interfaceTypes) {
			interfaceTypes = getInterfaceTypesMap();
		} else if (!interfaceTypes.containsKey(iface)) {
			// Missed it? See if we can get it from the system.
			interfaceTypes.putAll(getInterfaceTypesMap());
		}

		retVal = interfaceTypes.get(iface);
		
		// Still unknown, cache a fallback type for it
		if (null == retVal) {
			// The fallback is cached so that later lookups of the same name do not rescan the
			// system.
			retVal = InterfaceType.fromNameOrDefault(iface,InterfaceType.Unknown);
			interfaceTypes.put(iface, retVal);
		}
		return retVal;
	}
}
