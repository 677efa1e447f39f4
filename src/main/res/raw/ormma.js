/*
 * window.ormma: the ORMMA level-1/2 interface an ORMMA creative calls. State and sizes come from
 * window.ormmaview (sizes in pixels); actions go to window.GarvevoBridge.
 */
(function () {
    var view = window.ormmaview, ormma = window.ormma = {};
    var listeners = {};
    var expandProperties = { width: -1, height: -1, useBackground: false, backgroundColor: '#000000',
        backgroundOpacity: 1.0, isModal: true, lockOrientation: false, useCustomClose: false };
    /* Events that need a device listener in the SDK, started through activate. */
    var activated = { networkChange: 'network', locationChange: 'location', shake: 'shake', tiltChange: 'tilt',
        headingChange: 'heading', keyboardChange: 'keyboard', orientationChange: 'orientation' };
    /* Change property -> [event, value getter]. */
    var changeEvents = {
        ready: ['ready', function () { return []; }],
        state: ['stateChange', function (p) { return [p.state]; }],
        size: ['sizeChange', function (p) { return [p.size.width, p.size.height]; }],
        viewable: ['viewableChange', function (p) { return [p.viewable]; }],
        network: ['networkChange', function (p) { return [p.network !== 'offline' && p.network != null, p.network]; }],
        location: ['locationChange', function (p) { return [p.location.lat, p.location.lon, p.location.acc]; }],
        tilt: ['tiltChange', function (p) { return [p.tilt.x, p.tilt.y, p.tilt.z]; }],
        heading: ['headingChange', function (p) { return [p.heading]; }],
        keyboardState: ['keyboardChange', function (p) { return [p.keyboardState]; }],
        orientation: ['orientationChange', function (p) { return [p.orientation]; }]
    };

    function fire(event, args) {
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) { list[i].apply(window, args); }
    }

    view.subscribe(function (name, data) {
        if (name === 'error') { fire('error', [data.message, data.action]); return; }
        if (name === 'shake') { fire('shake', []); return; }
        if (data.ready !== undefined && typeof window.ORMMAReady === 'function') { window.ORMMAReady(); }
        for (var key in data) {
            if (data.hasOwnProperty(key) && changeEvents[key]) {
                fire(changeEvents[key][0], changeEvents[key][1](view.props));
            }
        }
    });

    ormma.addEventListener = function (event, listener) {
        if (!listeners[event]) { listeners[event] = []; }
        if (listeners[event].length === 0 && activated[event]) { view.call('activate', activated[event]); }
        listeners[event].push(listener);
    };
    ormma.removeEventListener = function (event, listener) {
        var list = listeners[event] || [];
        for (var i = list.length - 1; i >= 0; i--) {
            if (!listener || list[i] === listener) { list.splice(i, 1); }
        }
        if (list.length === 0 && activated[event]) { view.call('deactivate', activated[event]); }
    };

    ormma.getState = function () { return view.props.state; };
    ormma.getSize = function () { return view.props.size; };
    ormma.getMaxSize = function () { return view.props.maxSize; };
    ormma.getScreenSize = function () { return view.props.screenSize; };
    ormma.getOrientation = function () { return view.props.orientation; };
    ormma.getNetwork = function () { return view.props.network; };
    ormma.getLocation = function () { return view.props.location; };
    ormma.getHeading = function () { return view.props.heading; };
    ormma.getTilt = function () { return view.props.tilt; };
    ormma.getKeyboardState = function () { return view.props.keyboardState; };
    ormma.getPlacementType = function () { return 'inline'; };
    ormma.isViewable = function () { return view.props.viewable; };
    ormma.getCurrentPosition = function () {
        var s = view.props.size;
        return view.props.currentPosition || { x: 0, y: 0, width: s.width, height: s.height };
    };
    ormma.supports = function (feature) {
        var s = view.props.supports || [];
        for (var i = 0; i < s.length; i++) { if (s[i] === feature) { return true; } }
        return false;
    };
    ormma.getExpandProperties = function () { return expandProperties; };
    ormma.setExpandProperties = function (properties) {
        for (var key in properties) { if (properties.hasOwnProperty(key)) { expandProperties[key] = properties[key]; } }
    };

    ormma.expand = function (dimensions, url) {
        var p = {};
        for (var key in expandProperties) { if (expandProperties.hasOwnProperty(key)) { p[key] = expandProperties[key]; } }
        if (dimensions) {
            if (dimensions.width != null) { p.width = dimensions.width; }
            if (dimensions.height != null) { p.height = dimensions.height; }
        }
        view.call('expandORMMA', url || null, JSON.stringify(p));
    };
    ormma.resize = function (width, height) { view.call('resize', width, height); };
    ormma.close = function () { view.call('close'); };
    ormma.hide = function () { view.call('hide'); };
    ormma.show = function () { view.call('show'); };
    ormma.useCustomClose = function (flag) { view.call('useCustomClose', !!flag); };
    ormma.open = function (url, controls) { view.call('open', url, false, false, false); };
    ormma.openMap = function (url, fullscreen) { view.call('openMap', url, !!fullscreen); };
    ormma.playAudio = function (url, p) {
        p = p || {};
        view.call('playAudio', url, p.autoplay !== false, p.controls !== false, !!p.loop, p.inline !== false,
            p.startStyle || 'normal', p.stopStyle || 'normal');
    };
    ormma.playVideo = function (url, p) {
        p = p || {};
        var pos = p.position || {};
        view.call('playVideo', url, !!p.audio && p.audio === 'muted', p.autoplay !== false, p.controls !== false,
            !!p.loop, pos.left || pos.x || 0, pos.top || pos.y || 0, pos.width || 0, pos.height || 0,
            p.startStyle || 'fullscreen', p.stopStyle || 'exit');
    };
    ormma.storePicture = function (url) { view.call('storePicture', url); };
    ormma.createEvent = function (date, title, body) {
        view.call('createEvent', String(date instanceof Date ? date.getTime() : date), title, body);
    };
    ormma.sendSMS = function (recipient, body) { view.call('sendSMS', recipient, body); };
    ormma.sendMail = function (recipient, subject, body) { view.call('sendMail', recipient, subject, body); };
    ormma.makeCall = function (number) { view.call('makeCall', number); };
    ormma.vibrate = function (duration) { view.call('vibrate', String(duration)); };
    ormma.showAlert = function (message) { view.call('showAlert', message); };
})();
