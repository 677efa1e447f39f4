/*
 * window.mraid: the MRAID 2.0 interface an MRAID creative calls. State and sizes come from
 * window.ormmaview (sizes in density points); actions go to window.GarvevoBridge.
 */
(function () {
    var view = window.ormmaview, mraid = window.mraid = {};
    var listeners = {};
    var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
    var resizeProperties = null;

    function fire(event, args) {
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) { list[i].apply(window, args); }
    }

    view.subscribe(function (name, data) {
        if (name === 'error') { fire('error', [data.message, data.action]); return; }
        if (name !== 'change') { return; }
        var p = view.props;
        if (data.state !== undefined) { fire('stateChange', [p.state]); }
        if (data.size !== undefined) { fire('sizeChange', [p.size.width, p.size.height]); }
        if (data.viewable !== undefined) { fire('viewableChange', [p.viewable]); }
        if (data.ready !== undefined) { fire('ready', []); }
    });

    mraid.getVersion = function () { return '2.0'; };
    mraid.addEventListener = function (event, listener) {
        if (!listeners[event]) { listeners[event] = []; }
        listeners[event].push(listener);
    };
    mraid.removeEventListener = function (event, listener) {
        var list = listeners[event] || [];
        for (var i = list.length - 1; i >= 0; i--) {
            if (!listener || list[i] === listener) { list.splice(i, 1); }
        }
    };

    mraid.getState = function () { return view.props.state; };
    mraid.getPlacementType = function () { return view.props.placementType || 'inline'; };
    mraid.isViewable = function () { return view.props.viewable; };
    mraid.getSize = function () { return view.props.size; };
    mraid.getMaxSize = function () { return view.props.maxSize; };
    mraid.getScreenSize = function () { return view.props.screenSize; };
    mraid.getCurrentPosition = function () {
        var s = view.props.size;
        return view.props.currentPosition || { x: 0, y: 0, width: s.width, height: s.height };
    };
    mraid.getDefaultPosition = mraid.getCurrentPosition;
    mraid.supports = function (feature) {
        var s = view.props.supports || [];
        for (var i = 0; i < s.length; i++) { if (s[i] === feature) { return true; } }
        return false;
    };

    mraid.getExpandProperties = function () { return expandProperties; };
    mraid.setExpandProperties = function (properties) {
        for (var key in properties) {
            if (properties.hasOwnProperty(key) && key !== 'isModal') { expandProperties[key] = properties[key]; }
        }
    };
    mraid.getResizeProperties = function () { return resizeProperties; };
    mraid.setResizeProperties = function (properties) { resizeProperties = properties; };

    mraid.expand = function (url) { view.call('expandMRAID2', url || null, JSON.stringify(expandProperties)); };
    /* The SDK checks the properties and answers with sizeChange/stateChange or an error event. */
    mraid.resize = function () { view.call('resize', JSON.stringify(resizeProperties || {})); };
    mraid.close = function () { view.call('close'); };
    mraid.open = function (url) { view.call('open', url, false, false, false); };
    mraid.useCustomClose = function (flag) {
        expandProperties.useCustomClose = !!flag;
        view.call('useCustomClose', !!flag);
    };
    mraid.playVideo = function (url) {
        view.call('playVideo', url, false, true, true, false, 0, 0, 0, 0, 'fullscreen', 'exit');
    };
    mraid.storePicture = function (url) { view.call('storePicture', url); };
    mraid.createCalendarEvent = function (parameters) {
        var event = {}, recurrence = null;
        for (var key in parameters) {
            if (parameters.hasOwnProperty(key)) {
                if (key === 'recurrence') { recurrence = JSON.stringify(parameters[key]); } else { event[key] = parameters[key]; }
            }
        }
        view.call('createCalendarEvent', JSON.stringify(event), recurrence);
    };
})();
