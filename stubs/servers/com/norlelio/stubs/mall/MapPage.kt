// Stand-in support (not the map provider's renderer): the embeddable map page served by MallServer. It draws the
// POIs and services of data.json as boxes per level, keeps selection, start point and path state for the
// window.amapi calls the app makes, and reports mapLoaded, poiInfo, pathAnimateEnd and shares to MapCallbackHandler.
package com.norlelio.stubs.mall

internal val MAP_PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title>Mall map</title>
<style>
body{margin:0;font:13px sans-serif;background:#1c1c1e;color:#eee}
#levels{display:flex;flex-wrap:wrap;gap:4px;padding:6px}
#levels button{background:#333;color:#eee;border:0;padding:6px 10px;border-radius:4px}
#levels button.on{background:#c8a24a;color:#000}
#plan{position:relative;height:420px;margin:6px}
#plan svg{position:absolute;left:0;top:0;width:100%;height:100%;pointer-events:none}
.n{position:absolute;width:88px;height:44px;box-sizing:border-box;padding:3px;border:1px solid #555;border-radius:6px;background:#2c2c2e;overflow:hidden;font-size:11px}
.n.svc{background:#1f3140}.n.sel{border:2px solid #c8a24a}.n.start{border:2px dashed #5c5}
#info{padding:8px;min-height:40px}
</style></head><body>
<div id="levels"></div>
<div id="plan"><svg><polyline id="route" fill="none" stroke="#c8a24a" stroke-width="3" points=""/><circle id="dot" r="6" cx="-20" cy="-20" fill="#c8a24a"/></svg></div>
<div id="info"></div>
<script>
(function () {
  var SITE = %SITE%, DATA = %DATA%, LEVELS = %LEVELS%, DETAILS = %DETAILS%;
  var CONNECTOR = { x: 430, y: 22 };
  var raw = [], types = {}, nodes = [], lang = 'EN', level = null, sel = [], start = null, path = null, timer = null;
  var state = { speech: true, view: null, zone: null, position: null };
  var plan = document.getElementById('plan'), info = document.getElementById('info');
  var route = document.getElementById('route'), dot = document.getElementById('dot');

  function send(o) { if (window.MapCallbackHandler) MapCallbackHandler.receiveMessageFromJS(JSON.stringify(o)); }
  function text(list) { list = list || []; var e = list.filter(function (v) { return v.lang === lang; })[0] || list[0]; return e ? e.value : null; }
  function levelName(id) { var l = LEVELS.filter(function (l) { return l.id === id; })[0]; return l ? l.short : id; }
  function shown() { return LEVELS.filter(function (l) { return nodes.some(function (n) { return n.level === l.id; }); }); }
  function center(n) { return { x: n.x + 44, y: n.y + 22 }; }
  // A key is a geoId, id or unit; failing those, a service type code, taking the node on the level nearest to near.
  function find(key, near) {
    if (key === null || key === undefined || key === 'null' || key === '') return null;
    key = String(key);
    var n = nodes.filter(function (n) { return n.geoId === key || n.id === key || n.cellId === key; })[0];
    if (n) return n;
    var byCode = nodes.filter(function (n) { return n.code === key; });
    return byCode.sort(function (x, y) { return near ? dist(x, near) - dist(y, near) : 0; })[0] || null;
  }
  function rank(l) { for (var i = 0; i < LEVELS.length; i++) if (LEVELS[i].id === l) return i; return LEVELS.length; }
  function dist(a, b) { return Math.abs(rank(a.level) - rank(b.level)); }

  function build() {
    var per = {};
    nodes = raw.map(function (r) {
      var n = { id: r.o.id, geoId: r.o.geoId, cellId: r.o.cellId || null, code: r.svc ? r.o.type : null, svc: r.svc };
      n.name = text(r.o.title) || (r.svc && text(types[r.o.type])) || n.id;
      n.level = String(r.o.geoId).split('_').pop();
      var i = per[n.level] = (per[n.level] || 0) + 1;
      n.x = 8 + ((i - 1) % 4) * 96; n.y = 60 + Math.floor((i - 1) / 4) * 54;
      return n;
    });
    sel = sel.map(function (s) { return find(s.geoId); }).filter(Boolean);
    if (start) start = find(start.geoId);
  }

  function render() {
    var bar = document.getElementById('levels');
    bar.innerHTML = '';
    shown().forEach(function (l) {
      var b = document.createElement('button');
      b.textContent = l.short; b.className = l.id === level ? 'on' : '';
      b.onclick = function () { level = l.id; render(); };
      bar.appendChild(b);
    });
    Array.prototype.slice.call(plan.querySelectorAll('.n')).forEach(function (e) { plan.removeChild(e); });
    nodes.filter(function (n) { return n.level === level; }).forEach(function (n) {
      var e = document.createElement('div');
      e.className = 'n' + (n.svc ? ' svc' : '') + (sel.indexOf(n) >= 0 ? ' sel' : '') + (n === start ? ' start' : '');
      e.style.left = n.x + 'px'; e.style.top = n.y + 'px';
      e.textContent = (n === start ? '\u25CF ' : '') + n.name;
      e.onclick = function () { tap(n); };
      plan.appendChild(e);
    });
    var leg = path && path.legs.filter(function (g) { return g.level === level; })[0];
    route.setAttribute('points', leg ? leg.pts.map(function (p) { return p.x + ',' + p.y; }).join(' ') : '');
  }

  function describe(n) {
    info.innerHTML = '';
    var p = document.createElement('div');
    p.textContent = n.name + (n.cellId ? ' \u00B7 ' + n.cellId : '') + ' \u00B7 ' + levelName(n.level);
    info.appendChild(p);
    var b = document.createElement('button');
    b.textContent = 'Share';
    b.onclick = function () {
      var url = location.origin + location.pathname + '?site=' + encodeURIComponent(SITE) + '&poi=' + encodeURIComponent(n.geoId);
      var msg = { id: n.id, geoId: n.geoId, name: n.name, site: SITE, webMapUrl: url };
      if (window.MapCallbackHandler) MapCallbackHandler.shareMapPoi(JSON.stringify(msg));
    };
    info.appendChild(b);
  }

  function tap(n) {
    sel = [n]; describe(n); render();
    if (DETAILS && !n.svc) send({ action: 'poiInfo', geoId: n.geoId, id: n.id });
  }

  function stop() { if (timer) clearInterval(timer); timer = null; dot.setAttribute('cx', -20); dot.setAttribute('cy', -20); }

  window.amapi = {
    reset: function () { stop(); sel = []; path = null; info.innerHTML = ''; var l = shown(); level = state.view !== null && l[state.view] ? l[state.view].id : start ? start.level : (l.filter(function (x) { return x.short === 'GF'; })[0] || l[0] || {}).id; render(); },
    clearSelection: function () { stop(); sel = []; path = null; info.innerHTML = ''; render(); },
    selectPoi: function (key) { var n = find(key); if (!n) { info.textContent = 'No place ' + key; return false; } sel = [n]; level = n.level; describe(n); render(); return true; },
    selectServiceByCode: function (code) {
      sel = nodes.filter(function (n) { return n.code === code; });
      if (sel.length) { var near = sel.filter(function (n) { return start && n.level === start.level; })[0] || sel[0]; level = near.level; }
      info.textContent = sel.length + ' \u00D7 ' + (text(types[code]) || code); render(); return sel.length;
    },
    setStartNode: function (key) { start = find(key); render(); return !!start; },
    showPath: function (from, to, pmr) {
      stop();
      var a = find(from) || start, b = find(to, a);
      if (!a || !b) { path = null; info.textContent = 'No route'; render(); return false; }
      var via = pmr ? 'lift' : 'escalator';
      path = { from: a, to: b, via: via, legs: a.level === b.level ? [{ level: a.level, pts: [center(a), center(b)] }]
        : [{ level: a.level, pts: [center(a), CONNECTOR] }, { level: b.level, pts: [CONNECTOR, center(b)] }] };
      sel = [b]; level = a.level;
      info.textContent = 'Route: ' + a.name + ' (' + levelName(a.level) + ') \u2192 ' + (a.level === b.level ? '' : 'take the ' + via + ' \u2192 ') + b.name + ' (' + levelName(b.level) + ')';
      render(); return true;
    },
    startPathAnimation: function () {
      if (!path) return false;
      stop();
      var leg = 0, step = 0, steps = 30;
      level = path.legs[0].level; render();
      timer = setInterval(function () {
        var g = path.legs[leg], p = g.pts, t = step / steps;
        dot.setAttribute('cx', p[0].x + (p[1].x - p[0].x) * t); dot.setAttribute('cy', p[0].y + (p[1].y - p[0].y) * t);
        if (++step > steps) {
          step = 0; leg++;
          if (leg >= path.legs.length) { stop(); send({ action: 'pathAnimateEnd' }); return; }
          level = path.legs[leg].level; render();
        }
      }, 40);
      return true;
    },
    stopPathAnimation: function () { stop(); },
    focusOnZone: function (i) { var l = shown()[i]; if (l) { level = l.id; render(); } return !!l; },
    setDefaultView: function (camera, scene) { state.camera = camera; state.scene = scene; },
    setLang: function (s) { lang = String(s).toUpperCase(); build(); render(); },
    setLonLatCurrentPosition: function (lon, lat, h, zone, name) {
      state.position = { lon: lon, lat: lat, h: h, zone: zone, name: name };
      if (name !== null && name !== undefined) start = find(name) || start;
      if (zone !== null && zone !== undefined && shown()[zone]) state.view = zone;
      if (start) level = start.level;
      render();
    },
    disableSpeechRecognition: function () { state.speech = false; }
  };

  var x = new XMLHttpRequest();
  x.open('GET', DATA);
  x.onload = function () {
    if (x.status !== 200) { info.textContent = 'Map data unavailable (' + x.status + ')'; return; }
    var d = JSON.parse(x.responseText);
    (d.serviceTypes || []).forEach(function (t) { types[t.code] = t.title; });
    raw = (d.pois || []).filter(function (p) { return p.geoId && (p.categories || []).indexOf('hidden_poi') < 0; }).map(function (p) { return { o: p, svc: false }; })
      .concat((d.services || []).filter(function (s) { return s.geoId && (s.tags || []).indexOf('__HIDDEN-POI') < 0; }).map(function (s) { return { o: s, svc: true }; }));
    build();
    var poi = /[?&]poi=([^&]*)/.exec(location.search);
    window.amapi.reset();
    if (poi) window.amapi.selectPoi(decodeURIComponent(poi[1]));
    send({ action: 'mapLoaded' });
  };
  x.onerror = function () { info.textContent = 'Map data unavailable'; };
  x.send();
})();
</script>
</body></html>
"""
