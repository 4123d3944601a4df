-- Prosody configuration for the back-end stand-in (started by start.sh): XMPP on 127.0.0.1:5222 only,
-- virtual host "localhost", plain password login without TLS, data, log and pid under PROSODY_DIR.
local dir = os.getenv("PROSODY_DIR") or "/tmp/tk-prosody"
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
certificates = dir
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
http_ports = {}
https_ports = {}
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "offline"; "private"; "vcard"; "register"; "posix" }
modules_disabled = { "s2s"; "tls" }
authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false

VirtualHost "localhost"
