#!/bin/bash
# Run by mvn test: the JNI decoder, the model as assets, the test audio.
set -e
t=$PWD/target m=/usr/share/pocketsphinx/model/en-us
s=$t/assets/sync j=$(dirname $(dirname $(readlink -f $(which javac))))
mkdir -p $t/{swig,jni,tmp,audio} $s
for i in pocketsphinx sphinxbase; do
  swig -java -package edu.cmu.pocketsphinx -I/usr/share/sphinxbase/swig -outdir $t/swig -o $t/swig/$i.c /usr/share/$i/swig/$i.i
done
gcc -shared -fPIC -o $t/jni/libpocketsphinx_jni.so $t/swig/*.c -I$j/include -I$j/include/linux $(pkg-config --cflags --libs pocketsphinx sphinxbase)
cp -rT $m/en-us $s/en-us-ptm
cp $m/cmudict-en-us.dict $s
cd $s
find * -type f ! -name '*.md5' ! -name assets.lst > assets.lst
while read f; do md5sum < $f | cut -d' ' -f1 > $f.md5; done < assets.lst
cd $t
aapt package -f -M ../src/main/AndroidManifest.xml -A assets -I /usr/share/android-framework-res/framework-res.apk -F app.ap_
unzip -oq $(ls "$1"/androidx/test/monitor/*/*.aar | tail -1) classes.jar -d monitor
for s in "en es flow" "open the door"; do
  flite -voice slt -t "$s" -o tmp/said.wav
  sox tmp/said.wav audio/${s// /_}.wav pad 1 0
done
