// Injected by MainWebActivity after each page: the page calls NativeApi, which hands each call
// to the JSMethod object that the activity adds to the WebView.
window.NativeApi = {
  savePhoto: function (dataUrl) { JSMethod.savePhoto(dataUrl); },
  wxShare: function (entry) { JSMethod.wxShare(typeof entry === 'string' ? entry : JSON.stringify(entry)); },
  loginOut: function () { JSMethod.loginOut(); },
  finishBack: function () { JSMethod.finishBack(); },
  changeStatusBarWhite: function (isWhite) { JSMethod.changeStatusBarWhite(!!isWhite); }
};
