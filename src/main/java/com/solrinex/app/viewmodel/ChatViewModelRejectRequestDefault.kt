package com.solrinex.app.viewmodel
