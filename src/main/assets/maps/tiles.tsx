<?xml version="1.0" encoding="UTF-8"?>
<tileset version="1.2" name="tiles" tilewidth="128" tileheight="128" tilecount="16" columns="4">
 <image source="tiles.png" width="512" height="512"/>
 <tile id="0">
  <properties>
   <property name="type" value="bounce"/>
  </properties>
 </tile>
 <tile id="1">
  <properties>
   <property name="type" value="points"/>
   <property name="points" value="100"/>
  </properties>
 </tile>
 <tile id="2">
  <properties>
   <property name="type" value="poison"/>
   <property name="points" value="-50"/>
  </properties>
 </tile>
 <tile id="3">
  <properties>
   <property name="type" value="tnt"/>
   <property name="location" value="TL"/>
  </properties>
 </tile>
 <tile id="4">
  <properties>
   <property name="type" value="tnt"/>
   <property name="location" value="TR"/>
  </properties>
 </tile>
 <tile id="5">
  <properties>
   <property name="type" value="tnt"/>
   <property name="location" value="BL"/>
  </properties>
 </tile>
 <tile id="6">
  <properties>
   <property name="type" value="tnt"/>
   <property name="location" value="BR"/>
  </properties>
 </tile>
 <tile id="7">
  <properties>
   <property name="type" value="fire"/>
   <property name="animated" value="true"/>
   <property name="next" value="9"/>
   <property name="delay" value="0.25"/>
  </properties>
 </tile>
 <tile id="8">
  <properties>
   <property name="next" value="8"/>
   <property name="delay" value="0.25"/>
  </properties>
 </tile>
 <tile id="9">
  <properties>
   <property name="type" value="speedup"/>
  </properties>
 </tile>
 <tile id="10">
  <properties>
   <property name="type" value="fini"/>
  </properties>
 </tile>
 <tile id="13">
  <properties>
   <property name="type" value="bounce"/>
  </properties>
 </tile>
</tileset>
