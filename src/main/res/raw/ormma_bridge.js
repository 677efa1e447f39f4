/*
 * window.ormmaview: the page's end of the Java bridge. The SDK injects change, error and shake
 * events into it; window.ormma and window.mraid read the properties kept here and subscribe to
 * its events. Calls to the SDK go through window.GarvevoBridge.
 */
(function () {
    var view = window.ormmaview = {};
    var subscribers = [];
    view.props = { state: 'loading', size: { width: 0, height: 0 }, maxSize: { width: 0, height: 0 },
        screenSize: { width: 0, height: 0 }, orientation: -1, supports: [], viewable: false };

    view.subscribe = function (fn) { subscribers.push(fn); };

    function notify(name, data) {
        for (var i = 0; i < subscribers.length; i++) {
            try { subscribers[i](name, data); } catch (e) { if (window.console) { console.log(e); } }
        }
    }

    /* Each change event carries some properties; they are stored, then announced together. */
    view.fireChangeEvent = function (properties) {
        var changed = {};
        for (var key in properties) {
            if (properties.hasOwnProperty(key)) {
                view.props[key] = properties[key];
                changed[key] = properties[key];
            }
        }
        notify('change', changed);
    };

    view.fireErrorEvent = function (message, action) { notify('error', { message: message, action: action }); };

    view.fireShakeEvent = function () { notify('shake', {}); };

    /* Calls GarvevoBridge.name(args...) when the SDK offers it. */
    view.call = function (name) {
        var bridge = window.GarvevoBridge, args = Array.prototype.slice.call(arguments, 1);
        if (bridge && typeof bridge[name] === 'function') {
            return bridge[name].apply(bridge, args);
        }
        if (window.console) { console.log('GarvevoBridge.' + name + ' unavailable'); }
    };

    /* Answers UtilityController.getImageSize with the size of the page's first image. */
    view.getImageSize = function () {
        var img = document.getElementsByTagName('img')[0];
        view.call('onImageSize', img ? img.width : 0, img ? img.height : 0);
    };
})();
