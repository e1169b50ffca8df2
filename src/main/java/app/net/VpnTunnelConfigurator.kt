/*
 * Builds a VpnService.Builder setup from text lines, each a fixed-length key lead followed by
 * comma-separated values, and collects IPv4 and IPv6 IpPrefix entries in the TypedHolder objects
 * held in primary and secondary. The address, DNS, route and exclude methods parse their line with
 * Scanner and add entries whose trusted flag is true on the route-list paths and false on the
 * exclude and server paths. addServerRoutes then reads both holders through collectRanges and
 * calls addRoute, so it must run after the other route methods. service must hold the VpnService
 * before the DNS and socket methods run, and tunAddress, set by the address methods, is read by
 * addInterfaceRoutes. The same untyped fields are also read as download state by startWorker and
 * cancelTask, while updateProgress syncs app download progress from a task collection.
 */
@file:Suppress("UNCHECKED_CAST")

package app.net

import android.net.ConnectivityManager
import android.net.VpnService
import android.util.Log
import app.applist.AppListState
import app.applist.NativeAppList
import app.applist.NativeApp
import app.core.AppUtils
import app.core.NetUtils
import net.zenlevik.vpn.NativeLib
import app.background.IpAddress
import app.compat.TypedHolder
import app.vpn.VpnState
import app.core2.AppHelper
import app.core2.DownloadThread
import download.cache.DownloadInfo
import download.cache.DownloadNotifier
import formatting.FormatUtils
import java.io.File
import java.io.Serializable
import java.math.BigInteger
import java.net.Inet6Address
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Scanner
import java.util.TreeMap
import java.util.TreeSet
import java.util.Vector
import java.util.regex.Pattern

class VpnTunnelConfigurator {
    @JvmField var active = false
    @JvmField var extra: Any? = null
    /**
     * Must hold the VpnService before getSystemDnsServers or protectSockets run, since both cast
     * it without a check.
     */
    @JvmField var service: Any? = null
    /**
     * addIpv4Routes reads it as an optional comma-separated CIDR string that takes precedence over
     * its line argument; cancelTask reads it as a TreeMap of downloads keyed by id.
     */
    @JvmField var data: Serializable? = null
    /**
     * The route methods cast it to the TypedHolder whose target TreeSet collects IPv4 entries;
     * startWorker instead stores its DownloadThread here.
     */
    @JvmField var primary: Any? = null
    /**
     * Cast to the TypedHolder for IPv6 entries by the IPv6 methods and addServerRoutes, and to a
     * DownloadNotifier by cancelTask.
     */
    @JvmField var secondary: Any? = null
    /**
     * Set by addIpv4Address and addIpv6Address; addInterfaceRoutes compares its address with each
     * interface IP so that the tunnel's own address is not added as a route.
     */
    @JvmField var tunAddress: Any? = null

    /**
     * Adds each DNS server of the currently connected networks to the builder; a server the
     * builder rejects is printed and skipped, so the remaining servers are still added.
     */
    fun addSystemDnsServers(builder: VpnService.Builder) {
        for (dns in getSystemDnsServers()) {
            try {
                val msg = "添加本地dns服务:$dns"
                if (AppUtils.loggingEnabled) Log.d("mylog", msg)
                builder.addDnsServer(dns)!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Walks NativeLib.getIfconfig as a flat array of name, IP and netmask triples and adds the
     * network of each usable interface to the IPv4 set. Loopback, tun* and rmnet* interfaces, null
     * fields, the tunnel's own address and IPs failing NetUtils.isIpAddress are skipped.
     */
    fun addInterfaceRoutes() {
        val routes = this.primary as TypedHolder
        val ifconfig = NativeLib.getIfconfig()
        var i = 0
        while (i < ifconfig.size) {
            val name: String? = ifconfig[i]
            val ip: String? = ifconfig[i + 1]
            val mask: String? = ifconfig[i + 2]
            if (name != null && name != "lo" && !name.startsWith("tun") && !name.startsWith("rmnet") && ip != null && mask != null) {
                // Nullable because this may run before an address method; a null tunnel address
                // matches no interface IP.
                val tun = this.tunAddress as IpAddress?
                if (ip != (if (tun != null) tun.address as String? else null) && NetUtils.isIpAddress(ip)) {
                    // Bit 0x2 of the native resource flags decides only the trusted flag of the
                    // added entry: set gives false, clear gives true. The prefix calculation is
                    // the same in both branches.
                    val excluded = NativeLib.getResourceFlags() and 0x2
                    var prefix = 32
                    if (excluded != 0) {
                        // Netmask to prefix length; stays 32 when the mask bits are not contiguous
                        var value = IpAddress.toLong(mask) + 4294967296L
                        var shift = 0
                        while (value and 1L == 0L) {
                            shift++
                            value = value shr 1
                        }
                        if (value == 8589934591L shr shift) {
                            prefix = 32 - shift
                        }
                        // The entry's address is the interface IP as given, not masked; the prefix
                        // length alone carries the network size.
                        val entries = routes.target as TreeSet<IpPrefix>
                        entries.add(IpPrefix().apply {
                            trusted = false
                            address = BigInteger.valueOf(IpAddress.toLong(ip))
                            prefixLength = prefix
                            ipv4 = true
                        })
                    } else {
                        var value = IpAddress.toLong(mask) + 4294967296L
                        var shift = 0
                        while (value and 1L == 0L) {
                            shift++
                            value = value shr 1
                        }
                        if (value == 8589934591L shr shift) {
                            prefix = 32 - shift
                        }
                        val entries = routes.target as TreeSet<IpPrefix>
                        entries.add(IpPrefix().apply {
                            trusted = true
                            address = BigInteger.valueOf(IpAddress.toLong(ip))
                            prefixLength = prefix
                            ipv4 = true
                        })
                    }
                }
            }
            // The loop reads indexes i+1 and i+2, so the array length must be a multiple of three.
            i += 3
        }
    }

    /**
     * Resolves the current portal host and adds it as a /32 entry with trusted false, then passes
     * every prefix from both holders, as returned by collectRanges, to the builder. Only entries
     * already in the holders are emitted, so the other route methods must run first.
     */
    fun addServerRoutes(builder: VpnService.Builder) {
        val routes = this.primary as TypedHolder
        var serverIp: String? = null
        val host = VpnState.vpnSdkData.currentPortal
        // Only a host that is neither an IP for NetUtils nor a match for its IPv4 or IPv6 pattern
        // is resolved through DNS; a failed lookup leaves serverIp null, and then no server entry
        // is added.
        if (!NetUtils.isIpAddress(host) && !NetUtils.ipv4Pattern.matcher(host).matches() && !NetUtils.ipv6Pattern.matcher(host).matches()) {
            try {
                serverIp = InetAddress.getByName(host).hostAddress
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            serverIp = host
        }
        // A host name can resolve to an IPv6 literal; only a value accepted by
        // NetUtils.isIpAddress gets the /32 entry.
        if (NetUtils.isIpAddress(serverIp)) {
            val entries = routes.target as TreeSet<IpPrefix>
            entries.add(IpPrefix().apply {
                trusted = false
                address = BigInteger.valueOf(IpAddress.toLong(serverIp))
                prefixLength = 32
                ipv4 = true
            })
        }
        // Read only after the server entry has been added, so that entry is part of what
        // collectRanges works from.
        val ipv4Prefixes = routes.collectRanges() as Vector<IpPrefix>
        val ipv6Prefixes = (this.secondary as TypedHolder).collectRanges() as Vector<IpPrefix>
        for (prefix in ipv4Prefixes) {
            try {
                val msg = "添加路由:" + prefix.formatIpv4() + " " + prefix.prefixLength
                if (AppUtils.loggingEnabled) {
                    Log.d("mylog", msg)
                }
                // An IllegalArgumentException from addRoute drops only this prefix; the loop goes
                // on with the next one.
                builder.addRoute(prefix.formatIpv4(), prefix.prefixLength)!!
            } catch (e: IllegalArgumentException) {
            }
        }
        for (prefix in ipv6Prefixes) {
            try {
                val msg = "添加路由:" + prefix.formatIpv6() + " " + prefix.prefixLength
                if (AppUtils.loggingEnabled) {
                    Log.d("mylog", msg)
                }
                builder.addRoute(prefix.formatIpv6(), prefix.prefixLength)!!
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    /**
     * Splits an "address/length" string, resolves the address part and passes it with the numeric
     * length and the include flag to the IPv6 holder's addAddressRange. An unresolvable address is
     * ignored silently; other failures, such as a non-numeric length, are not caught here.
     */
    fun addIpv6Route(cidr: String, included: Boolean) {
        val parts = cidr.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        try {
            val address = InetAddress.getAllByName(parts[0])[0] as Inet6Address
            val prefix = parts[1].toInt()
            (this.secondary as TypedHolder).addAddressRange(address, prefix, included)
        } catch (e: UnknownHostException) {
        }
    }

    /**
     * Gathers DNS server addresses as strings from every network whose NetworkInfo reports
     * connected, reading each one's link properties; a network without link properties adds
     * nothing. Servers shared by several networks appear once per network, and an empty result is
     * returned as a new empty list.
     */
    fun getSystemDnsServers(): ArrayList<String> {
        val dnsServers = ArrayList<String>()
        val manager = (this.service as VpnService).getSystemService("connectivity") as ConnectivityManager
        for (network in manager.allNetworks) {
            val networkInfo = manager.getNetworkInfo(network)!!
            if (networkInfo.isConnected) {
                val linkProperties = manager.getLinkProperties(network)
                val dnsAddresses = linkProperties?.dnsServers
                if (dnsAddresses != null) {
                    for (inetAddress in dnsAddresses) {
                        dnsServers.add(inetAddress.hostAddress)
                    }
                }
            }
        }
        if (dnsServers.size == 0) {
            return ArrayList()
        }
        return dnsServers
    }

    /**
     * Adds the comma-separated VPN DNS servers after an 11-character lead, then adds the system
     * DNS servers and records each system server that passes NetUtils.isIpAddress as a /32 entry.
     * With MP flag 1 or the all_to_ag_dns preference set, that entry is trusted true; otherwise it
     * is trusted false and is skipped when the same server was already added as a VPN server.
     */
    fun addVpnDnsServers(builder: VpnService.Builder, line: String) {
        val routes = this.primary as TypedHolder
        val vpnDnsServers = ArrayList<String>()
        val scanner = Scanner(line.substring(11))
        scanner.useDelimiter(",")
        while (scanner.hasNext()) {
            // Blank items, as between the commas of "a,,b", trim to empty and are skipped.
            val server = scanner.next().trim { it <= ' ' }
            if (server.length > 0) {
                try {
                    val msg = "add Vpn Dns服务器：$server"
                    if (AppUtils.loggingEnabled) {
                        Log.d("mylog", msg)
                    }
                    builder.addDnsServer(server)
                    // Only servers the builder accepted are remembered, so a rejected VPN server
                    // does not stop a matching system server from getting its trusted-false entry.
                    vpnDnsServers.add(server)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        for (dns in getSystemDnsServers()) {
            try {
                val msg = "add Vpn Dns服务器：$dns"
                if (AppUtils.loggingEnabled) {
                    Log.d("mylog", msg)
                }
                // A system server the builder rejects throws before its route entry is built, so
                // that server gets no entry.
                builder.addDnsServer(dns)
                if (NetUtils.isIpAddress(dns)) {
                    // Checked again for each server; a null preferences object counts as false.
                    val allToGateway = NativeLib.isMPFlagSet(1L) || AppUtils.preferences?.getBoolean("all_to_ag_dns", false) == true
                    val entries = routes.target as TreeSet<IpPrefix>
                    if (allToGateway) {
                        entries.add(IpPrefix().apply {
                            trusted = true
                            address = BigInteger.valueOf(IpAddress.toLong(dns))
                            prefixLength = 32
                            ipv4 = true
                        })
                    } else if (!vpnDnsServers.contains(dns)) {
                        entries.add(IpPrefix().apply {
                            trusted = false
                            address = BigInteger.valueOf(IpAddress.toLong(dns))
                            prefixLength = 32
                            ipv4 = true
                        })
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        scanner.close()
    }

    fun addExcludeRoutes(line: String) {
        val scanner = Scanner(line.substring(13))
        scanner.useDelimiter(",")
        while (scanner.hasNext()) {
            val route = scanner.next()
            val routeScanner = Scanner(route)
            routeScanner.useDelimiter("/")
            val ip = routeScanner.next().trim { it <= ' ' }
            // countNetmaskBitsShort counts set bits, so even a non-contiguous mask yields a
            // length, and an unparsable one yields 0.
            val prefix = countNetmaskBitsShort(routeScanner.next().trim { it <= ' ' })
            val entries = (this.primary as TypedHolder).target as TreeSet<IpPrefix>
            entries.add(IpPrefix().apply {
                trusted = false
                address = BigInteger.valueOf(IpAddress.toLong(ip))
                prefixLength = prefix.toInt()
                ipv4 = true
            })
            routeScanner.close()
        }
        scanner.close()
    }

    fun addIpv4Address(builder: VpnService.Builder, line: String) {
        val scanner = Scanner(line.substring("IPv4Address:".length))
        scanner.useDelimiter("/")
        val ip = scanner.next().trim { it <= ' ' }
        val prefix = countNetmaskBitsShort(scanner.next().trim { it <= ' ' })
        this.tunAddress = IpAddress(ip, prefix.toInt(), 6)
        try {
            val logMsg = "设置虚拟网络端口tun0的IP地址：$ip  $prefix"
            if (AppUtils.loggingEnabled) {
                Log.d("mylog", logMsg)
            }
            // A rejected address is ignored silently; the finally block still closes the scanner.
            builder.addAddress(ip, prefix.toInt())!!
        } catch (e: IllegalArgumentException) {
        } finally {
            scanner.close()
        }
    }

    /**
     * Reads "ip/mask/third" after a 14-character lead; the mask is written as an address and
     * converted by counting its set bits, so ffff:ffff:ffff:ffff:: gives 64. Like the IPv4 variant
     * it overwrites tunAddress, so when both run, the later call decides what addInterfaceRoutes
     * skips.
     */
    fun addIpv6Address(builder: VpnService.Builder, line: String) {
        val scanner = Scanner(line.substring(14))
        scanner.useDelimiter("/")
        val ip = scanner.next().trim { it <= ' ' }
        val mask = scanner.next().trim { it <= ' ' }
        // The third field is read but not used
        scanner.next().trim { it <= ' ' }
        val prefix = countNetmaskBits(mask)
        this.tunAddress = IpAddress(ip, prefix, 6)
        try {
            val msg = "设置虚拟网络端口tun0的IPv6地址:$ip $prefix"
            if (AppUtils.loggingEnabled) Log.d("mylog", msg)
            builder.addAddress(ip, prefix)!!
        } catch (e: IllegalArgumentException) {
        }
        scanner.close()
    }

    /**
     * Works like addVpnDnsServers with a 15-character lead, but a system server that fails
     * NetUtils.isIpAddress is parsed with InetAddress into the IPv6 holder as a /128 entry instead
     * of going into the IPv4 holder.
     */
    fun addIpv6DnsServers(builder: VpnService.Builder, line: String) {
        val ipv6Routes = this.secondary as TypedHolder
        val ipv4Routes = this.primary as TypedHolder
        val vpnDnsServers = ArrayList<String>()
        val scanner = Scanner(line.substring(15))
        scanner.useDelimiter(",")
        while (scanner.hasNext()) {
            val server = scanner.next().trim { it <= ' ' }
            if (server.length > 0) {
                try {
                    val msg = "add Vpn Dns服务器: $server"
                    if (AppUtils.loggingEnabled) Log.d("mylog", msg)
                    builder.addDnsServer(server)!!
                    vpnDnsServers.add(server)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        for (dns in getSystemDnsServers()) {
            try {
                val msg = "add Vpn Dns服务器: $dns"
                if (AppUtils.loggingEnabled) Log.d("mylog", msg)
                builder.addDnsServer(dns)

                val isIpv4 = NetUtils.isIpAddress(dns)
                val allToGateway = NativeLib.isMPFlagSet(1L) ||
                        AppUtils.preferences?.getBoolean("all_to_ag_dns", false) == true

                if (isIpv4) {
                    val entries = ipv4Routes.target as TreeSet<IpPrefix>
                    if (allToGateway) {
                        entries.add(IpPrefix().apply {
                            trusted = true
                            address = BigInteger.valueOf(IpAddress.toLong(dns))
                            prefixLength = 32
                            ipv4 = true
                        })
                    } else if (!vpnDnsServers.contains(dns)) {
                        entries.add(IpPrefix().apply {
                            trusted = false
                            address = BigInteger.valueOf(IpAddress.toLong(dns))
                            prefixLength = 32
                            ipv4 = true
                        })
                    }
                } else {
                    val entries = ipv6Routes.target as TreeSet<IpPrefix>
                    if (allToGateway) {
                        entries.add(IpPrefix().apply {
                            trusted = true
                            // Signum 1 reads the address bytes as an unsigned number, so an
                            // address whose top bit is set does not become negative.
                            address = BigInteger(1, InetAddress.getByName(dns).address)
                            prefixLength = 128
                            ipv4 = false
                        })
                    } else if (!vpnDnsServers.contains(dns)) {
                        entries.add(IpPrefix().apply {
                            trusted = false
                            address = BigInteger(1, InetAddress.getByName(dns).address)
                            prefixLength = 128
                            ipv4 = false
                        })
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        scanner.close()
    }

    /**
     * Converts each "ip/mask" item after the IPv6ExcludeRoutes: key to "ip/length" and records it
     * through addIpv6Route with included false.
     */
    fun addIpv6ExcludeRoutes(line: String) {
        val routesLine = line.substring("IPv6ExcludeRoutes:".length)
        val scanner = Scanner(routesLine)
        scanner.useDelimiter(",")
        while (scanner.hasNext()) {
            val route = scanner.next()
            val routeScanner = Scanner(route)
            routeScanner.useDelimiter("/")
            val ip = routeScanner.next().trim { it <= ' ' }
            val mask = routeScanner.next().trim { it <= ' ' }
            val cidr = StringBuilder()
            cidr.append(ip)
            cidr.append("/")
            // The mask becomes a bit count first because addIpv6Route parses a number after the
            // slash.
            addIpv6Route(cidr.append(countNetmaskBits(mask)).toString(), false)
            routeScanner.close()
        }
        scanner.close()
    }

    /**
     * With nothing after the 14-character lead, sends all IPv6 traffic into the tunnel by adding
     * ::/0 straight to the builder and leaves the holder untouched. Otherwise each "ip/mask" item
     * is recorded in the IPv6 holder as included, for addServerRoutes to emit later.
     */
    fun addIpv6Routes(builder: VpnService.Builder, line: String) {
        // Cleared here as in addIpv4Routes; nothing on the IPv6 path sets it back.
        this.active = false
        val routesLine = line.substring(14)
        if (routesLine.length == 0) {
            if (AppUtils.loggingEnabled) {
                Log.d("mylog", "设置路由表: ::")
            }
            builder.addRoute("::", 0)!!
            return
        }
        val scanner = Scanner(routesLine)
        scanner.useDelimiter(",")
        while (scanner.hasNext()) {
            val route = scanner.next()
            val routeScanner = Scanner(route)
            routeScanner.useDelimiter("/")
            val ip = routeScanner.next().trim { it <= ' ' }
            val mask = routeScanner.next().trim { it <= ' ' }
            val cidr = StringBuilder()
            cidr.append(ip)
            cidr.append("/")
            addIpv6Route(cidr.append(countNetmaskBits(mask)).toString(), true)
            routeScanner.close()
        }
        scanner.close()
    }

    /**
     * Passes each comma-separated descriptor after a 14-character lead to VpnService.protect, so
     * that socket's traffic does not go through the tunnel. Zero entries are skipped; a
     * non-numeric entry throws NumberFormatException out of this method.
     */
    fun protectSockets(line: String) {
        val socketsLine = line.substring(14).trim { it <= ' ' }
        if (socketsLine.length > 0) {
            val sockets = socketsLine.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (socket in sockets) {
                val fd = socket.trim { it <= ' ' }.toInt()
                if (fd != 0) {
                    val msg = "保护$fd"
                    if (AppUtils.loggingEnabled) {
                        Log.d("mylog", msg)
                    }
                    (this.service as VpnService).protect(fd)
                }
            }
        }
    }

    fun addIpv4Routes(line: String) {
        val routes = this.primary as TypedHolder
        this.active = false
        val routeData = this.data as String?
        if (routeData != null && routeData.length != 0) {
            var scanner: Scanner? = null
            try {
                scanner = Scanner(routeData)
                scanner.useDelimiter(",")
                while (scanner.hasNext()) {
                    val routeExpression = scanner.next()
                    if (isValidCidr(routeExpression)) {
                        val cidrScanner = Scanner(routeExpression)
                        cidrScanner.useDelimiter("/")
                        val routeIp = cidrScanner.next().trim { it <= ' ' }
                        val networkPrefix = cidrScanner.next().trim { it <= ' ' }.toInt()
                        if ("0.0.0.0" == routeIp) {
                            this.active = true
                        }
                        val entries = routes.target as TreeSet<IpPrefix>
                        entries.add(IpPrefix().apply {
                            trusted = true
                            address = BigInteger.valueOf(IpAddress.toLong(routeIp))
                            prefixLength = networkPrefix
                            ipv4 = true
                        })
                        cidrScanner.close()
                    }
                }
            } catch (e: Exception) {
            } finally {
                scanner?.close()
            }
            return
        }
        // These two fixed /32 entries are added only on the line path, ahead of its routes.
        val entries = routes.target as TreeSet<IpPrefix>
        entries.add(IpPrefix().apply {
            trusted = true
            address = BigInteger.valueOf(IpAddress.toLong("2.255.255.249"))
            prefixLength = 32
            ipv4 = true
        })
        entries.add(IpPrefix().apply {
            trusted = true
            address = BigInteger.valueOf(IpAddress.toLong("2.255.255.252"))
            prefixLength = 32
            ipv4 = true
        })
        val routesLine = line.substring("AllRoutes:".length)
        if (routesLine.length == 0) {
            val defaultPrefix = countNetmaskBitsShort("0.0.0.0")
            entries.add(IpPrefix().apply {
                trusted = true
                address = BigInteger.valueOf(IpAddress.toLong("0.0.0.0"))
                prefixLength = defaultPrefix.toInt()
                ipv4 = true
            })
            this.active = true
            return
        }
        val scanner = Scanner(routesLine)
        scanner.useDelimiter(",")
        while (scanner.hasNext()) {
            val route = scanner.next()
            val routeScanner = Scanner(route)
            routeScanner.useDelimiter("/")
            val ip = routeScanner.next().trim { it <= ' ' }
            val prefix = countNetmaskBitsShort(routeScanner.next().trim { it <= ' ' })
            if ("0.0.0.0" == ip) {
                this.active = true
            }
            entries.add(IpPrefix().apply {
                trusted = true
                address = BigInteger.valueOf(IpAddress.toLong(ip))
                prefixLength = prefix.toInt()
                ipv4 = true
            })
            routeScanner.close()
        }
        scanner.close()
    }

    /**
     * Marks the object active and, under its own lock, starts a DownloadThread built with this
     * object and keeps it in primary; later calls find primary non-null and start no second
     * thread.
     */
    fun startWorker() {
        synchronized(this) {
            this.active = true
            if (this.primary as DownloadThread? == null) {
                val thread: Thread = DownloadThread(this)
                this.primary = thread
                thread.start()
            }
        }
    }

    companion object {
        /**
         * Cancels the download with the given id from the TreeMap in data; the id must be present,
         * because the lookup is asserted non-null. A task with code 192 is changed to 490, a
         * stored file is deleted when storageType is non-zero and a path is set, and the
         * notification is cancelled through the DownloadNotifier in secondary before the entry is
         * removed.
         */
        @JvmStatic
        fun cancelTask(configurator: VpnTunnelConfigurator, id: Long) {
            val downloads = configurator.data as TreeMap<Long, DownloadInfo>
            val info = downloads[id]!!

            if (info.code == 192) {
                info.code = 490
            }

            if (info.storageType != 0 && info.filePath != null) {
                File(info.filePath!!).delete()
            }

            (configurator.secondary as DownloadNotifier).cancelNotification(info.id)
            downloads.remove(info.id)
        }

        /**
         * For each native app with a download state, copies the matching task's code, sizes and
         * percentage into that state, reading the app's state and the progress object each under
         * its own lock. Nothing happens when the native app list or its items are null.
         */
        @JvmStatic
        fun updateProgress(configurator: VpnTunnelConfigurator, collection: Collection<DownloadInfo>) {
            val appList = AppListState.getInstance().nativeAppList as NativeAppList?
            if (appList != null) {
                val items = appList.apps as ArrayList<*>?
                if (items != null) {
                    for (item in items) {
                        val app = item as NativeApp
                        val progress = synchronized(app) { app.downloadState } ?: continue
                        val progressId = synchronized(progress) { progress.downloadId }
                        // progress.downloadId holds the download id used for matching. When no task in
                        // the collection matches, the download is deleted and the app's state is
                        // cleared.
                        val info = collection.firstOrNull { it.id == progressId }
                        if (info != null) {
                            progress.status = info.code
                            val downloaded = info.downloadedSize
                            // totalSize is taken from the task only while it is still 0, so a size
                            // already known is kept.
                            if (progress.totalSize == 0L) {
                                progress.totalSize = info.totalSize
                            }
                            synchronized(progress) {
                                progress.downloadedSize = downloaded
                                // Example: 512 of 2048 bytes gives 25.0, which the format prints
                                // with no decimals as "25%"; sizeText pairs both sizes through
                                // FormatUtils.formatSize.
                                progress.percent = downloaded.toDouble() / progress.totalSize * 100.0
                                progress.percentText = String.format("%1\$.0f%%", progress.percent)
                                progress.sizeText = "${FormatUtils.formatSize(progress.downloadedSize)}/${FormatUtils.formatSize(progress.totalSize)}"
                            }
                        } else {
                            val manager = AppHelper.instance
                            val downloadId = synchronized(progress) { progress.downloadId }
                            manager.deleteDownload(downloadId)
                            synchronized(app) {
                                app.downloadState = null
                            }
                            app.checkInstallStatus()
                        }
                    }
                }
            }
        }
        @JvmStatic
        fun countNetmaskBits(mask: String): Int {
            val bytes: ByteArray
            try {
                bytes = InetAddress.getByName(mask).address
            } catch (exception: UnknownHostException) {
                exception.printStackTrace()
                return 0
            }
            var bits = 0
            for (b in bytes) {
                // Example: byte 0x80 becomes int 0xFFFFFF80 with 25 set bits, which the correction
                // brings back to 1.
                var count = Integer.bitCount(b.toInt())
                // Negative bytes are sign-extended, which adds 24 set bits
                if (count > 8) {
                    count -= 24
                }
                bits += count
            }
            return bits
        }

        /**
         * Same bit count as countNetmaskBits, returned as a Short that callers convert with toInt;
         * an unparsable mask also returns 0, which becomes a /0 prefix where the result is used.
         */
        @JvmStatic
        fun countNetmaskBitsShort(mask: String): Short {
            val bytes: ByteArray
            try {
                bytes = InetAddress.getByName(mask).address
            } catch (exception: UnknownHostException) {
                exception.printStackTrace()
                return 0
            }
            var bits: Short = 0
            for (b in bytes) {
                var count = Integer.bitCount(b.toInt())
                if (count > 8) {
                    count -= 24
                }
                bits = (bits + count).toShort()
            }
            return bits
        }

        @JvmStatic
        fun isValidCidr(cidr: String): Boolean {
            if (!AppUtils.isBlank(cidr)) {
                if (cidr.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size == 2) {
                    val cidrItems = cidr.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val ip = cidrItems[0]
                    if (ip.length >= 7 && ip.length <= 15 && "" != ip &&
                        Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))")
                            .matcher(ip).matches()
                    ) {
                        try {
                            val netMask = cidrItems[1].toInt()
                            if (netMask >= 0 && netMask <= 32) {
                                return true
                            }
                        } catch (e: NumberFormatException) {
                        }
                    }
                }
            }
            return false
        }

        /**
         * Adds each comma-separated domain after the SearchDomains: key to the builder; a blank
         * value adds nothing.
         */
        @JvmStatic
        fun addSearchDomains(builder: VpnService.Builder, line: String) {
            val domains = line.substring("SearchDomains:".length).trim { it <= ' ' }
            if (!AppUtils.isBlank(domains)) {
                val parts = domains.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (domain in parts) {
                    val msg = "添加DNS域名的自动补齐$domain"
                    if (AppUtils.loggingEnabled) {
                        Log.d("mylog", msg)
                    }
                    builder.addSearchDomain(domain)
                }
            }
        }
    }
}
