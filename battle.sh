#!/usr/bin/env bash
# Builds the tank and starts selsalix.battle in the Robocode battle window, with Robocode's home in
# target/robocode. Robocode's own options pass through: ./battle.sh -nodisplay -results out.txt
set -e
cd "$(dirname "$0")"
mvn -B -q process-classes
mkdir -p target/robocode/config
echo "robocode.options.development.path=$PWD/target/classes" > target/robocode/config/robocode.properties
cd target/robocode
exec java --add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-opens=java.base/java.lang.reflect=ALL-UNNAMED \
    --add-opens=java.desktop/sun.awt=ALL-UNNAMED -cp "$(cat classpath.txt)" robocode.Robocode -battle ../../selsalix.battle "$@"
