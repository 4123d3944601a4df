#!/usr/bin/env bash
# Back-end stand-in for the app: builds and starts Debian's prosody (XMPP on 127.0.0.1:5222, virtual host
# "localhost", config prosody.cfg.lua) and the HTTP stand-in (http://127.0.0.1:8088/), both on loopback only.
#   Start:  stubs/server/start.sh        (HTTP_PORT=... LOTTERY_MINUTES=... to change; Ctrl-C stops both)
# The HTTP stand-in answers POST (form or multipart) to /ENDPOINT for every endpoint name the app calls
# (user_login, user_getCode, lottery_home, chat_sendMsg, friend_circle, pay_qrcode ...) with
# {"ok":true, ...fields} or {"ok":false,"code":n,"msg":text}; POST /upload_file, /upload_video (or /upload) store a file and answer
# {"url","thumburl"}; GET /files/NAME, /img/NAME and /web/PAGE serve uploads, placeholder pictures and plain pages.
# POST /pos_pay (order_code, price, sname) plays the merchant's till scanning a user's pay code.
# POST /test_newLottery (wid, get) starts a merchant's new lottery round, numbers for "get" seconds (for tests).
# POST /app_release (code, version, url of an uploaded apk, title, content, must) publishes the release apps compare with.
# SMS codes are printed on this output; each registered user gets the XMPP account USER_ID@localhost with the
# password the app sends ("pass"); notices (friend request/accept, lottery, pay, friend circle) go to users as
# <event kind="notice" type=.. subtype=.. params=..> messages, from "notice@localhost" or from the user who caused them.
# State lives in memory (two merchants, a lottery per merchant, goods, videos, ads, no users) and is reset,
# with prosody's accounts, at each start.
set -e
cd "$(dirname "$0")"
HERE=$(pwd)
HTTP_PORT=${HTTP_PORT:-8088}
export PROSODY_DIR=${PROSODY_DIR:-/tmp/tk-prosody}
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody)"; exit 1; }
out=$(mvn -q -B package 2>&1) || { echo "$out"; exit 1; }
rm -rf "$PROSODY_DIR" && mkdir -p "$PROSODY_DIR/data"
prosody --config "$HERE/prosody.cfg.lua" -F > "$PROSODY_DIR/console.log" 2>&1 &
PROSODY_PID=$!
trap 'kill $PROSODY_PID $JAVA_PID 2>/dev/null' EXIT INT TERM
i=0; until (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; do i=$((i+1)); [ $i -lt 50 ] || { cat "$PROSODY_DIR/console.log"; exit 1; }; sleep 0.2; done
echo "XMPP (prosody) on 127.0.0.1:5222, domain localhost, data in $PROSODY_DIR"
java -Djava.awt.headless=true -Dhttp.port="$HTTP_PORT" -Dprosody.cfg="$HERE/prosody.cfg.lua" \
  -Dsms.log="$HERE/target/sms.log" -Dlottery.minutes="${LOTTERY_MINUTES:-30}" -Dupload.dir="$HERE/target/uploads" \
  -cp "target/backend-stub-1.jar:target/lib/*" stub.Server &
JAVA_PID=$!
wait $JAVA_PID
