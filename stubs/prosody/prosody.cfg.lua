-- Stands in for the app's XMPP push server: Debian's prosody, run from this file by start.sh.
-- Loopback only (127.0.0.1:5222), no TLS, SASL PLAIN over the plain stream, in-band registration.
-- Everything the server writes lives under $XMPP_BASE (start.sh sets it).
local base = ENV_XMPP_BASE or "/tmp/umsapp-prosody"

run_as_root = true

data_path = base .. "/data"
pidfile   = base .. "/prosody.pid"
certificates = base .. "/certs"
log = {
    { levels = { min = "info" }, to = "file", filename = base .. "/prosody.log" };
}

interfaces     = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports      = { 5222 }
-- No server-to-server. No offline store: a push reaches the sessions that are online when it is
-- sent (the app pulls what it missed over HTTP), so one run's pushes never reach a later run.
modules_disabled = { "s2s", "s2s_auth_certs", "offline" }

modules_enabled = {
    "roster";
    "saslauth";
    "disco";
    "ping";
    "register";
}

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true

-- The domain is the host the init-config hands out (xmpp_host), so JIDs are <user>@127.0.0.1.
VirtualHost "127.0.0.1"
