{"current_version": "1.0", "force_update": 0, "title": "Update available", "message": "A new version of the app is available."}
